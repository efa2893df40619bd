package asd.myschedule.data.model.others.statistics;

/**
 * Total time in milliseconds of the completed, non-deleted instances.
 */
public class CompletedActivitiesHours extends Metric {
    public CompletedActivitiesHours(long current, long previous) {
        super(current, previous);
    }

    @Override
    protected String format(Number value) {
        return formatDuration(value);
    }
}
