package parser;

import org.dmfs.rfc5545.recur.InvalidRecurrenceRuleException;
import org.dmfs.rfc5545.recur.RecurrenceRule;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a stored repeat rule such as "RRULE:FREQ=WEEKLY;BYDAY=MO".
 */
public class RecurrenceParser {
    /**
     * A date-only UNTIL counts to the end of that day. An invalid rule throws
     * IllegalArgumentException.
     */
    public RecurrenceRule parse(String rule) {
        String text = rule.startsWith("RRULE:") ? rule.substring("RRULE:".length()) : rule;
        Matcher until = Pattern.compile("UNTIL=(\\d{8})(?=;|$)").matcher(text);
        if (until.find()) text = until.replaceFirst("UNTIL=" + endOfDayUtc(until.group(1)));
        try {
            return new RecurrenceRule(text, RecurrenceRule.RfcMode.RFC5545_LAX);
        } catch (InvalidRecurrenceRuleException e) {
            throw new IllegalArgumentException("invalid repeat rule " + rule, e);
        }
    }

    /**
     * The last second of the local day yyyyMMdd, as a UTC date-time.
     */
    private static String endOfDayUtc(String day) {
        try {
            SimpleDateFormat local = new SimpleDateFormat("yyyyMMdd", Locale.US);
            SimpleDateFormat utc = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            return utc.format(new Date(local.parse(day).getTime() + TimeUnit.DAYS.toMillis(1) - TimeUnit.SECONDS.toMillis(1)));
        } catch (ParseException e) {
            throw new IllegalArgumentException("invalid UNTIL " + day, e);
        }
    }
}
