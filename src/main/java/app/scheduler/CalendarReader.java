/*
 * Queries the device calendar's instances from the start of a given day to the start of the next.
 * Each row becomes an Event instance wrapped in a calendar item, and the list is ordered by begin
 * time.
 */
package app.scheduler;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import asd.myschedule.data.model.db.newdb.Instance;
import asd.myschedule.data.model.others.calendar.CalenderItem;
import utils.TimeUtils;

/**
 * Reads the device calendars' events of one day, as calendar rows marked external.
 */
public class CalendarReader {
    /**
     * Nothing when importing is off; then the calendar is not queried at all.
     */
    public static List<CalenderItem> readCalendar(ContentResolver resolver, Date day, boolean importEnabled) {
        List<CalenderItem> items = new ArrayList<>();
        if (!importEnabled) return items;
        Calendar start = Calendar.getInstance();
        start.setTime(TimeUtils.getStartOfDay(day));
        // Cloned so that adding a day leaves start untouched. Adding a calendar day rather than
        // fixed milliseconds keeps the end at the next day's start across clock changes.
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DAY_OF_MONTH, 1);
        Uri.Builder uri = CalendarContract.Instances.CONTENT_URI.buildUpon();
        // The Instances URI takes the range as two path segments, begin then end, in epoch
        // milliseconds.
        ContentUris.appendId(uri, start.getTimeInMillis());
        ContentUris.appendId(uri, end.getTimeInMillis());
        String[] columns = {CalendarContract.Instances.EVENT_ID, CalendarContract.Instances.TITLE,
                CalendarContract.Instances.BEGIN, CalendarContract.Instances.END};
        // Try-with-resources closes the cursor, and the null check covers a query that returns
        // null.
        try (Cursor cursor = resolver.query(uri.build(), columns, null, null, CalendarContract.Instances.BEGIN)) {
            while (cursor != null && cursor.moveToNext()) {
                // Column indexes follow the projection order: 0 event id, 1 title, 2 begin, 3 end.
                String title = cursor.getString(1);
                // The calendar's event id becomes the instance id, as text.
                Instance instance = new Instance(String.valueOf(cursor.getLong(0)), "Event", title, "",
                        new Date(cursor.getLong(2)), new Date(cursor.getLong(3)), new Date(0), new Date(0), false, null,
                        0L, "RRULE:FREQ=NONE", "No repeat", 0, null, null, null, null, false, true,
                        false, false, null, false, true, new Date(), false);
                items.add(new CalenderItem("Event", title, "", instance));
            }
        }
        return items;
    }
}
