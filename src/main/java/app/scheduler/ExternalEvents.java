package app.scheduler;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;

/**
 * Opens events of the device calendars in the calendar app.
 */
public class ExternalEvents {
    public static void open(Context context, long eventId) {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId)));
    }
}
