package items;

import androidx.fragment.app.Fragment;

import asd.myschedule.ui.common.preferences.data.PreferenceData;
import preferenceitems.DurationPreferenceItem;

/**
 * A duration row (minutes typed, milliseconds stored). The settings screen's form of the row.
 */
public class NumberItem extends DurationPreferenceItem {
    public NumberItem(Fragment host, PreferenceData key, int titleRes, int iconRes) {
        super(host, key, titleRes, iconRes);
    }
}
