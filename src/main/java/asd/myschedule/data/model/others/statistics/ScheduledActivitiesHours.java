package asd.myschedule.data.model.others.statistics;

/**
 * Total duration in milliseconds of the scheduled, non-deleted instances, for the current and the
 * previous period.
 */
public class ScheduledActivitiesHours {
    private final long current;
    private final long previous;

    public ScheduledActivitiesHours(long current, long previous) {
        this.current = current;
        this.previous = previous;
    }

    public long getCurrent() {
        return current;
    }

    public long getPrevious() {
        return previous;
    }
}
