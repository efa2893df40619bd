package items;

import asd.myschedule.ui.common.preferences.data.PreferenceData;
import preferenceitems.SwitchPreferenceItem;

/**
 * A switch bound to a boolean setting. The settings screen's form of the row.
 */
public class SwitchItem extends SwitchPreferenceItem {
    public SwitchItem(PreferenceData key, int titleRes, int descriptionRes, int iconRes) {
        super(key, titleRes, descriptionRes, iconRes);
    }
}
