package asd.myschedule.data.model.others.statistics;

/**
 * Percentage of the scheduled instances left uncompleted.
 */
public class ProcrastinationRate extends Metric {
    public ProcrastinationRate(double current, double previous) {
        super(current, previous);
    }

    @Override
    protected String format(Number value) {
        return formatRate(value);
    }
}
