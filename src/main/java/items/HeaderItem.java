package items;

import preferenceitems.HeaderPreferenceItem;

/**
 * A section title. The settings screen's form of the row.
 */
public class HeaderItem extends HeaderPreferenceItem {
    public HeaderItem(int titleRes) {
        super(titleRes);
    }
}
