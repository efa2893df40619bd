/*
 * Counts of scheduled instances for this period and the previous one, each shown by describe as a
 * plain integer.
 */
package asd.myschedule.data.model.others.statistics;

/**
 * Number of scheduled, non-deleted instances.
 */
public class ScheduledActivitiesCount extends Metric {
    public ScheduledActivitiesCount(int current, int previous) {
        super(current, previous);
    }

    @Override
    protected String format(Number value) {
        return String.valueOf(value);
    }
}
