package recurrence;

/**
 * A parsed repeat rule (RFC 5545 RRULE), handed to lib-recur.
 */
public class RecurrenceRule {
    final org.dmfs.rfc5545.recur.RecurrenceRule rule;

    public RecurrenceRule(org.dmfs.rfc5545.recur.RecurrenceRule rule) {
        this.rule = rule;
    }
}
