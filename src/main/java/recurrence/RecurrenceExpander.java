package recurrence;

import org.dmfs.rfc5545.recur.RecurrenceRule;
import org.dmfs.rfc5545.recur.RecurrenceRuleIterator;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * The occurrences of a repeating series inside a window of whole days.
 */
public class RecurrenceExpander {
    /**
     * Start times, ascending, of the series starting at seriesStart that fall in the days from
     * rangeStart; with inclusiveEnd an occurrence exactly at the window's end counts too.
     */
    public List<Long> expand(RecurrenceRule rule, long seriesStart, int days, long rangeStart, boolean inclusiveEnd) {
        long rangeEnd = rangeStart + TimeUnit.DAYS.toMillis(days);
        RecurrenceRuleIterator iterator = rule.iterator(seriesStart, TimeZone.getDefault());
        iterator.fastForward(rangeStart);
        List<Long> occurrences = new ArrayList<>();
        while (iterator.hasNext() && (iterator.peekMillis() < rangeEnd || inclusiveEnd && iterator.peekMillis() == rangeEnd)) {
            occurrences.add(iterator.nextMillis());
        }
        return occurrences;
    }
}
