package asd.myschedule.data.model.others.statistics;

/**
 * Number of scheduled, non-deleted instances, for the current and the previous period.
 */
public class ScheduledActivitiesCount {
    private final int current;
    private final int previous;

    public ScheduledActivitiesCount(int current, int previous) {
        this.current = current;
        this.previous = previous;
    }

    public int getCurrent() {
        return current;
    }

    public int getPrevious() {
        return previous;
    }
}
