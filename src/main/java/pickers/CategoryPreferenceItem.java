/*
 * Category row: the categories list goes to ItemsPreferenceItem, so each category's String.valueOf
 * text is both what is shown and what is stored.
 */
package pickers;

import androidx.fragment.app.Fragment;

import java.util.List;

import asd.myschedule.ui.common.preferences.data.PreferenceData;
import preferenceitems.ItemsPreferenceItem;

/**
 * Picks the item's category from the given categories.
 */
public class CategoryPreferenceItem extends ItemsPreferenceItem {
    public CategoryPreferenceItem(Fragment fragment, PreferenceData key, int titleRes, List categories, int iconRes) {
        super(key, titleRes, categories, iconRes);
    }
}
