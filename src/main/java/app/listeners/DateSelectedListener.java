package app.listeners;

import java.util.Calendar;

/**
 * Hears the date picked on the date strip.
 */
public interface DateSelectedListener {
    void onDateSelected(Calendar date, int position);
}
