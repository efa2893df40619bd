package asd.myschedule.data.model.others.statistics;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import asd.myschedule.R;

/**
 * A measure for the current period and the same length before it, and how it is shown.
 */
public abstract class Metric {
    private final Number current;
    private final Number previous;

    protected Metric(Number current, Number previous) {
        this.current = current;
        this.previous = previous;
    }

    public Number getCurrent() {
        return current;
    }

    protected abstract String format(Number value);

    /**
     * This period's value against the previous one's.
     */
    public String describe(Context context) {
        return context.getString(R.string.insights_value, format(current), format(previous));
    }

    /**
     * Milliseconds as hours and minutes.
     */
    static String formatDuration(Number millis) {
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis.longValue());
        return String.format("%dh %02dm", minutes / 60, minutes % 60);
    }

    static String formatRate(Number percent) {
        return String.format("%.0f%%", percent.doubleValue());
    }
}
