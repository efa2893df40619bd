/*
 * Index-based choice row: the stored value is the position of the chosen label in the string-array
 * arrayRes, and the summary shows the label at that position.
 */
package preferenceitems;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import asd.myschedule.ui.common.preferences.data.PreferenceData;
import base.PreferenceItem;

/**
 * Picks one label of a string-array and stores its index.
 */
public class ListPreferenceItem extends PreferenceItem {
    private final int arrayRes;
    private final int defaultIndex;

    public ListPreferenceItem(PreferenceData key, Fragment fragment, int titleRes, int arrayRes, int iconRes, int defaultIndex) {
        super(key, titleRes, iconRes);
        this.arrayRes = arrayRes;
        this.defaultIndex = defaultIndex;
    }

    /**
     * Reads the stored index, using defaultIndex when nothing is stored, and falls back to
     * defaultIndex when it lies outside the labels; with 3 labels a stored 5 gives defaultIndex.
     * The stored value must be a Number or the cast throws.
     */
    private int getIndex(Context context, String[] labels) {
        int index = ((Number) key.getValue(context, defaultIndex)).intValue();
        return index >= 0 && index < labels.length ? index : defaultIndex;
    }

    @Override
    protected CharSequence getSummary(Context context) {
        String[] labels = context.getResources().getStringArray(arrayRes);
        return labels[getIndex(context, labels)];
    }

    /**
     * Picker title; it defaults to the row title and subclasses may replace it.
     */
    protected CharSequence getDialogTitle(Context context) {
        return getTitle(context);
    }

    @Override
    protected void onClick(View row) {
        Context context = row.getContext();
        String[] labels = context.getResources().getStringArray(arrayRes);
        // Saves the chosen index, not the label.
        chooseOne(row, getDialogTitle(context), labels, getIndex(context, labels), index -> save(row, index));
    }
}
