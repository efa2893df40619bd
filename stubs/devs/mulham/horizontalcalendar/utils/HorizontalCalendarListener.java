/*
 * Stand-in for HorizontalCalendar's listener (not served by Maven Central): told which date of the
 * strip was selected.
 */
package devs.mulham.horizontalcalendar.utils;

import java.util.Calendar;

public abstract class HorizontalCalendarListener {
    public abstract void onDateSelected(Calendar date, int position);
}
