package asd.myschedule.data.model.others.statistics;

/**
 * Total duration in milliseconds (not hours) of the completed, non-deleted instances, for the
 * current and the previous period.
 */
public class CompletedActivitiesHours {
    private final long current;
    private final long previous;

    public CompletedActivitiesHours(long current, long previous) {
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
