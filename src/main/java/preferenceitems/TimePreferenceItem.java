/*
 * Time-of-day row: it keeps the stored date and changes only the clock time, so the saved epoch
 * milliseconds land on the stored day, or on today when nothing is stored. ChoicePreferenceItem
 * reuses getTime for its own summary.
 */
package preferenceitems;

import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.Calendar;
import java.util.Date;

import asd.myschedule.ui.common.preferences.data.PreferenceData;
import base.PreferenceItem;

/**
 * Picks a time of day and stores it as epoch milliseconds on the stored (or today's) date.
 */
public class TimePreferenceItem extends PreferenceItem {
    public TimePreferenceItem(Fragment fragment, PreferenceData key, int titleRes, int iconRes) {
        super(key, titleRes, iconRes);
    }

    protected Long getTime(Context context) {
        Object value = getValue(context);
        // 0 counts as unset just like null or a non-number; all of these give null and so no
        // summary.
        return value instanceof Number && ((Number) value).longValue() != 0 ? ((Number) value).longValue() : null;
    }

    @Override
    protected CharSequence getSummary(Context context) {
        Long time = getTime(context);
        return time == null ? null : DateFormat.getTimeFormat(context).format(new Date(time));
    }

    @Override
    protected void onClick(View row) {
        Context context = row.getContext();
        Calendar calendar = Calendar.getInstance();
        Long time = getTime(context);
        // Seeding from the stored time keeps its date; otherwise the calendar holds the current
        // moment.
        if (time != null) calendar.setTimeInMillis(time);
        new TimePickerDialog(context, (picker, hour, minute) -> {
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            // Seconds and milliseconds are zeroed so the value is on the exact minute; picking
            // 14:30 on a day stored as 09:15:42 saves that day at 14:30:00.000.
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            save(row, calendar.getTimeInMillis());
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(context)).show();
    }
}
