/*
 * Whole-number row: the stored long is divided by getUnit for display and editing, and the typed
 * number is multiplied by it on save.
 */
package preferenceitems;

import android.content.Context;
import android.text.InputType;
import android.view.View;

import androidx.fragment.app.Fragment;

import asd.myschedule.ui.common.preferences.data.PreferenceData;
import base.PreferenceItem;

/**
 * Edits a whole number, stored as a long of unit times the number typed.
 */
public class LongPreferenceItem extends PreferenceItem {
    public LongPreferenceItem(Fragment fragment, PreferenceData key, int titleRes, int iconRes) {
        super(key, titleRes, iconRes);
    }

    protected long getUnit() {
        return 1;
    }

    private long getNumber(Context context) {
        Object value = getValue(context);
        // Integer division truncates, so with unit 60000 a stored 90000 gives 1; a non-number or
        // null reads as 0.
        return value instanceof Number ? ((Number) value).longValue() / getUnit() : 0;
    }

    @Override
    protected CharSequence getSummary(Context context) {
        return String.valueOf(getNumber(context));
    }

    @Override
    protected void onClick(View row) {
        // An empty entry saves 0.
        askText(row, getTitle(row.getContext()), String.valueOf(getNumber(row.getContext())), InputType.TYPE_CLASS_NUMBER,
                text -> save(row, text.isEmpty() ? 0L : Long.parseLong(text) * getUnit()));
    }
}
