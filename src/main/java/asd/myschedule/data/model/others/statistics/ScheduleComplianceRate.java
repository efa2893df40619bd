package asd.myschedule.data.model.others.statistics;

/**
 * Percentage of the scheduled instances completed (MathUtils.rate), for the current and the
 * previous period.
 */
public class ScheduleComplianceRate {
    private final double current;
    private final double previous;

    public ScheduleComplianceRate(double current, double previous) {
        this.current = current;
        this.previous = previous;
    }

    public double getCurrent() {
        return current;
    }

    public double getPrevious() {
        return previous;
    }
}
