/*
 * Shares of completed scheduled instances for both periods, rounded by formatRate to whole
 * percent, for example 87.6 becomes "88%".
 */
package asd.myschedule.data.model.others.statistics;

/**
 * Percentage of the scheduled instances completed.
 */
public class ScheduleComplianceRate extends Metric {
    public ScheduleComplianceRate(double current, double previous) {
        super(current, previous);
    }

    @Override
    protected String format(Number value) {
        return formatRate(value);
    }
}
