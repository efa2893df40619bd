package app.calendar.ui;

import app.scheduler.ScheduleActionHandler;

/**
 * Sets the calendar screen's package-private injected fields, for the fragment injector.
 */
public abstract class CalendarInjector {
    public static void inject(CalendarFragment fragment, CalendarAdapter adapter, ScheduleActionHandler scheduler) {
        fragment.adapter = adapter;
        fragment.scheduler = scheduler;
    }
}
