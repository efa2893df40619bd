/*
 * Row for the colour theme. It shows the name at the stored index and, when tapped, offers a
 * single-choice list of the names; the pick is saved as its index.
 */
package items;

import android.content.Context;
import android.view.View;

import java.util.List;

import asd.myschedule.ui.common.preferences.data.PreferenceData;
import base.PreferenceItem;

/**
 * Picks the app's colour theme by name and stores its index.
 */
public class ThemeItem extends PreferenceItem {
    private final List<String> themeNames;

    public ThemeItem(PreferenceData key, int titleRes, List<String> themeNames) {
        super(key, titleRes, 0);
        this.themeNames = themeNames;
    }

    /**
     * An index past the end of the names falls back to the first theme: a stored 5 with three
     * names shows theme 0.
     */
    private int getIndex(Context context) {
        int index = (int) getValue(context);
        return index < themeNames.size() ? index : 0;
    }

    @Override
    protected CharSequence getSummary(Context context) {
        return themeNames.get(getIndex(context));
    }

    @Override
    protected void onClick(View row) {
        // The current index marks the checked option, and the chosen index is handed to save
        // together with the row.
        chooseOne(row, getTitle(row.getContext()), themeNames.toArray(new CharSequence[0]), getIndex(row.getContext()),
                index -> save(row, index));
    }
}
