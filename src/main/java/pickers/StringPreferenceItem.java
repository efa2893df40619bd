/*
 * Free-text row: key, title and icon go to TextPreferenceItem, whose summary shows the stored text
 * and whose tap opens a prompt prefilled with it.
 */
package pickers;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import asd.myschedule.ui.common.preferences.data.PreferenceData;
import preferenceitems.TextPreferenceItem;

/**
 * Free text, shown with its current display value.
 */
public class StringPreferenceItem extends TextPreferenceItem {
    public StringPreferenceItem(PreferenceData key, int titleRes, int iconRes, Context context, String displayValue, FragmentManager fragmentManager) {
        super(key, titleRes, iconRes);
    }
}
