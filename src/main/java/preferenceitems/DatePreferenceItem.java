/*
 * Date row: the summary formats the stored epoch milliseconds as a medium date, and a tap opens a
 * date picker seeded from that value or, when nothing numeric is stored, from today.
 */
package preferenceitems;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.Calendar;
import java.util.Date;

import asd.myschedule.ui.common.preferences.data.PreferenceData;
import base.PreferenceItem;

/**
 * Picks a date and stores its local midnight as epoch milliseconds.
 */
public class DatePreferenceItem extends PreferenceItem {
    public DatePreferenceItem(Fragment fragment, PreferenceData key, int titleRes, int iconRes) {
        super(key, titleRes, iconRes);
    }

    @Override
    protected CharSequence getSummary(Context context) {
        Object value = getValue(context);
        // Any non-number, null included, gives no summary.
        return value instanceof Number ? DateFormat.getMediumDateFormat(context).format(new Date(((Number) value).longValue())) : null;
    }

    @Override
    protected void onClick(View row) {
        Calendar calendar = Calendar.getInstance();
        Object value = getValue(row.getContext());
        if (value instanceof Number) calendar.setTimeInMillis(((Number) value).longValue());
        new DatePickerDialog(row.getContext(), (picker, year, month, day) -> {
            // clear drops the time-of-day fields kept from the seed, so the saved value is local
            // midnight of the chosen day rather than that day at the seed's clock time.
            calendar.clear();
            // The picker's month is zero-based like Calendar's, so it passes through unchanged.
            calendar.set(year, month, day);
            save(row, calendar.getTimeInMillis());
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
