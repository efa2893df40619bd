package asd.myschedule.data.model.others.statistics;

/**
 * Total time in milliseconds of the scheduled, non-deleted instances.
 */
public class ScheduledActivitiesHours extends Metric {
    public ScheduledActivitiesHours(long current, long previous) {
        super(current, previous);
    }

    @Override
    protected String format(Number value) {
        return formatDuration(value);
    }
}
