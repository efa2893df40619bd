package utils;

import android.content.Context;

import java.util.Date;

/**
 * Dates and times as text.
 */
public class DateFormatter {
    /**
     * The date and time in the user's locale and 12/24-hour choice.
     */
    public static String format(Context context, Date date) {
        return android.text.format.DateFormat.getMediumDateFormat(context).format(date) + ", "
                + android.text.format.DateFormat.getTimeFormat(context).format(date);
    }
}
