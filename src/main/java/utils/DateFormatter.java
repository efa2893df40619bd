package utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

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

    /**
     * "10:00 – 11:00" in the user's 12/24-hour choice.
     */
    public static String formatTimeRange(Context context, Date start, Date end) {
        java.text.DateFormat time = android.text.format.DateFormat.getTimeFormat(context);
        return time.format(start) + " \u2013 " + time.format(end);
    }

    /**
     * The time of day in the user's 12/24-hour choice.
     */
    public static String formatTime(Context context, Date time) {
        return android.text.format.DateFormat.getTimeFormat(context).format(time);
    }

    /**
     * A length of time in days, hours and minutes.
     */
    public static String formatDuration(long millis) {
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        return String.format(Locale.getDefault(), "%dd %dh %dm", minutes / 1440, minutes / 60 % 24, minutes % 60);
    }

    public static String formatDateTime(long millis) {
        return format(new Date(millis), "dd MMM yyyy, HH:mm:ss");
    }

    public static String format(Date date, String pattern) {
        return format(date, pattern, Locale.getDefault());
    }

    public static String format(Date date, String pattern, Locale locale) {
        return new SimpleDateFormat(pattern, locale).format(date);
    }
}
