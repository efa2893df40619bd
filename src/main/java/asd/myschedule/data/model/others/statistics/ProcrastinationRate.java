package asd.myschedule.data.model.others.statistics;

/**
 * Percentage of the scheduled instances left uncompleted (MathUtils.rate), for the current and
 * the previous period.
 */
public class ProcrastinationRate {
    private final double current;
    private final double previous;

    public ProcrastinationRate(double current, double previous) {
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
