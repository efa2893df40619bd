package items;

import androidx.fragment.app.Fragment;

import asd.myschedule.ui.common.preferences.data.PreferenceData;
import preferenceitems.TimePreferenceItem;

/**
 * A time picker row. The settings screen's form of the row.
 */
public class TimeItem extends TimePreferenceItem {
    public TimeItem(Fragment host, PreferenceData key, int titleRes, int iconRes) {
        super(host, key, titleRes, iconRes);
    }
}
