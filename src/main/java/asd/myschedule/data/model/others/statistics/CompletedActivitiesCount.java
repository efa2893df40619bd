package asd.myschedule.data.model.others.statistics;

/**
 * Number of completed, non-deleted instances, for the current and the previous period.
 */
public class CompletedActivitiesCount {
    private final int current;
    private final int previous;

    public CompletedActivitiesCount(int current, int previous) {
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
