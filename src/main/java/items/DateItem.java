package items;

import androidx.fragment.app.Fragment;

import asd.myschedule.ui.common.preferences.data.PreferenceData;
import preferenceitems.DatePreferenceItem;

/**
 * A date picker row. The settings screen's form of the row.
 */
public class DateItem extends DatePreferenceItem {
    public DateItem(Fragment host, PreferenceData key, int titleRes, int iconRes) {
        super(host, key, titleRes, iconRes);
    }
}
