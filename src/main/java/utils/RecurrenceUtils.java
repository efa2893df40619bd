package utils;

/**
 * Changes to stored repeat rules.
 */
public class RecurrenceUtils {
    /**
     * The rule ending on untilDate ("yyyyMMdd") in place of any end it had; "no repeat" stays as
     * it is.
     */
    public static String withUntil(String rrule, String untilDate) {
        if ("RRULE:FREQ=NONE".equals(rrule)) return rrule;
        return rrule.replaceAll(";(UNTIL|COUNT)=[^;]*", "") + ";UNTIL=" + untilDate;
    }
}
