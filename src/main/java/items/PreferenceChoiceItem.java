package items;

import androidx.fragment.app.Fragment;

import asd.myschedule.ui.common.preferences.data.PreferenceData;
import preferenceitems.ListPreferenceItem;

/**
 * A choice of a string-array stored as its index. The settings screen's form of the row.
 */
public class PreferenceChoiceItem extends ListPreferenceItem {
    public PreferenceChoiceItem(PreferenceData key, Fragment host, int titleRes, int arrayRes, int iconRes, int defaultIndex) {
        super(key, host, titleRes, arrayRes, iconRes, defaultIndex);
    }
}
