package pickers;

import android.app.Activity;

import java.util.List;

import asd.myschedule.ui.common.preferences.data.PreferenceData;
import preferenceitems.ColorPreferenceItem;

/**
 * Picks the item's background colour; unset, it asks to choose one.
 */
public class BackgroundImagePreferenceItem extends ColorPreferenceItem {
    public BackgroundImagePreferenceItem(PreferenceData key, int titleRes, Activity activity, int chooseRes, List categories, String backgroundImage) {
        super(key, titleRes, chooseRes, null, 0);
    }
}
