/*
 * Repeat row whose two string-arrays run in parallel: recurrence_rules holds the stored rule
 * strings and recurrence_labels holds the text shown for the rule at the same index.
 */
package pickers;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.Arrays;

import asd.myschedule.R;
import asd.myschedule.ui.common.preferences.data.PreferenceData;
import base.PreferenceItem;

/**
 * Picks how the item repeats and stores the RRULE; "RRULE:FREQ=NONE" is no repeat.
 */
public class RecurrencePreferenceItem extends PreferenceItem {
    public RecurrencePreferenceItem(Fragment fragment, PreferenceData key, int titleRes, int iconRes) {
        super(key, titleRes, iconRes);
    }

    @Override
    protected CharSequence getSummary(Context context) {
        String[] rules = context.getResources().getStringArray(R.array.recurrence_rules);
        // indexOf gives -1 when the stored rule is not in the array; the raw value is then shown
        // as the summary, and a null value shows as "null".
        int index = Arrays.asList(rules).indexOf(getValue(context));
        return index < 0 ? String.valueOf(getValue(context)) : context.getResources().getStringArray(R.array.recurrence_labels)[index];
    }

    @Override
    protected void onClick(View row) {
        Context context = row.getContext();
        String[] rules = context.getResources().getStringArray(R.array.recurrence_rules);
        // The current rule's index preselects the choice (-1 when none matches); the chosen
        // label's index picks the rule string that is saved.
        chooseOne(row, getTitle(context), context.getResources().getStringArray(R.array.recurrence_labels),
                Arrays.asList(rules).indexOf(getValue(context)), index -> save(row, rules[index]));
    }
}
