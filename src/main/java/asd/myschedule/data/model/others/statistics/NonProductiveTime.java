package asd.myschedule.data.model.others.statistics;

/**
 * Total time in milliseconds of the uncompleted, non-deleted instances.
 */
public class NonProductiveTime extends Metric {
    public NonProductiveTime(long current, long previous) {
        super(current, previous);
    }

    @Override
    protected String format(Number value) {
        return formatDuration(value);
    }
}
