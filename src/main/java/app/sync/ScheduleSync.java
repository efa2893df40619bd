package app.sync;

import reactive.CalendarReader;

/**
 * The network part of the data service: the reader of the blog feed.
 */
public interface ScheduleSync {
    CalendarReader getCalendarReader();
}
