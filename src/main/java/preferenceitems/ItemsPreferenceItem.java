/*
 * Choice row over an arbitrary list: each item's String.valueOf form is both the label shown and
 * the value stored, and the summary shows the stored text.
 */
package preferenceitems;

import android.content.Context;
import android.view.View;

import java.util.Arrays;
import java.util.List;

import asd.myschedule.ui.common.preferences.data.PreferenceData;
import base.PreferenceItem;

/**
 * Picks one of the given items and stores its text.
 */
public class ItemsPreferenceItem extends PreferenceItem {
    private final List items;

    public ItemsPreferenceItem(PreferenceData key, int titleRes, List items, int iconRes) {
        super(key, titleRes, iconRes);
        this.items = items;
    }

    @Override
    protected CharSequence getSummary(Context context) {
        Object value = getValue(context);
        return value == null ? null : value.toString();
    }

    @Override
    protected void onClick(View row) {
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) labels[i] = String.valueOf(items.get(i));
        // The current value is matched against the labels; with no match or a null value the index
        // is -1, and with duplicate labels the first one wins.
        chooseOne(row, getTitle(row.getContext()), labels, Arrays.asList(labels).indexOf(getValue(row.getContext())),
                index -> save(row, labels[index]));
    }
}
