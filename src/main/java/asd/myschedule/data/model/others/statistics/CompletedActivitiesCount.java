/*
 * Counts of completed instances for this period and the previous one, each shown by describe as a
 * plain integer.
 */
package asd.myschedule.data.model.others.statistics;

/**
 * Number of completed, non-deleted instances.
 */
public class CompletedActivitiesCount extends Metric {
    public CompletedActivitiesCount(int current, int previous) {
        super(current, previous);
    }

    @Override
    protected String format(Number value) {
        return String.valueOf(value);
    }
}
