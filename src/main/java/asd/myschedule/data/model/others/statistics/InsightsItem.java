package asd.myschedule.data.model.others.statistics;

/**
 * One row of the insights list: a metric (one of the metric classes of this package, holding the
 * current and the previous period's value), its icon drawable and its label (may be null).
 */
public class InsightsItem {
    private final Metric metric;
    private final int icon;
    private final String label;

    public InsightsItem(Metric metric, int icon, String label) {
        this.metric = metric;
        this.icon = icon;
        this.label = label;
    }

    public Metric getMetric() {
        return metric;
    }

    public int getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }
}
