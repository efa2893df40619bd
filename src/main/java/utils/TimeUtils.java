package utils;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Day and time-of-day arithmetic in the device's time zone.
 */
public class TimeUtils {
    /**
     * Local midnight of the calendar's day.
     */
    public static long startOfDay(Calendar calendar) {
        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    public static long startOfDay(long time) {
        return getStartOfDay(new Date(time)).getTime();
    }

    /**
     * The calendar day of dayMillis at the local time of day of timeMillis.
     */
    public static long alignTime(long dayMillis, long timeMillis) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timeMillis);
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(dayMillis);
        day.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
        day.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
        day.set(Calendar.SECOND, time.get(Calendar.SECOND));
        day.set(Calendar.MILLISECOND, time.get(Calendar.MILLISECOND));
        return day.getTimeInMillis();
    }

    public static Date getStartOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return new Date(startOfDay(calendar));
    }

    public static boolean isSameDay(Date first, Date second) {
        return getStartOfDay(first).equals(getStartOfDay(second));
    }

    /**
     * Whether now is within window milliseconds of time, before or after it.
     */
    public static boolean isWithinWindow(long time, long window) {
        return Math.abs(System.currentTimeMillis() - time) <= window;
    }

    /**
     * An occurrence time as stored: unchanged.
     */
    public static long toLongValue(long time) {
        return time;
    }

    /**
     * Whether the date is the "none" marker: missing or epoch 0.
     */
    public static boolean isUnspecified(Date date) {
        return date == null || date.getTime() == 0;
    }

    /**
     * The time without its seconds and milliseconds.
     */
    public static long roundToMinute(long time) {
        return time - time % TimeUnit.MINUTES.toMillis(1);
    }

    /**
     * Whether value lies from start to end, both included.
     */
    public static boolean isBetween(long value, long start, long end) {
        return value >= start && value <= end;
    }
}
