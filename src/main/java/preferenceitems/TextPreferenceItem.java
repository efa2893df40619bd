/*
 * Free-text row: the summary is the stored value's text, and a tap opens a prompt prefilled with
 * it that saves whatever is entered.
 */
package preferenceitems;

import android.content.Context;
import android.view.View;

import asd.myschedule.ui.common.preferences.data.PreferenceData;
import base.PreferenceItem;

/**
 * Edits a text value.
 */
public class TextPreferenceItem extends PreferenceItem {
    public TextPreferenceItem(PreferenceData key, int titleRes, int iconRes) {
        super(key, titleRes, iconRes);
    }

    @Override
    protected CharSequence getSummary(Context context) {
        Object value = getValue(context);
        return value == null ? null : value.toString();
    }

    @Override
    protected void onClick(View row) {
        Object value = getValue(row.getContext());
        // A null value prefills an empty field.
        askText(row, getTitle(row.getContext()), value == null ? "" : value.toString(), 0, text -> save(row, text));
    }
}
