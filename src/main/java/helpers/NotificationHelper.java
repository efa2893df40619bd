/*
 * Builds notifications on two channels, a low-importance one for the ongoing notification and a
 * high-importance one for alerts, and posts or cancels them through the system
 * NotificationManager. The task, event, reminder and backup builders all produce the same alert
 * notification from a title and a text. show() draws a fresh id from a shared counter so that
 * alerts pile up, while showWithId and cancelNotification work on an id chosen by the caller.
 */
package helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.concurrent.atomic.AtomicInteger;

import asd.myschedule.R;

/**
 * Builds, posts and cancels the app's notifications, on two channels: the ongoing next-event
 * notification and the alerts.
 */
public class NotificationHelper {
    private static final String CHANNEL_PERSISTENT = "persistent";
    private static final String CHANNEL_ALERTS = "alerts";
    /**
     * incrementAndGet increments before returning, so the first id from show() is 1001;
     * AtomicInteger keeps ids distinct across threads. A fixed id above 1000 passed to showWithId
     * can collide with one of these.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1000);

    private static NotificationManager manager(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8. Creating a channel whose id already exists leaves it
        // in place, which is why this runs before every notify and cancel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_PERSISTENT,
                    context.getString(R.string.channel_persistent), NotificationManager.IMPORTANCE_LOW));
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ALERTS,
                    context.getString(R.string.channel_alerts), NotificationManager.IMPORTANCE_HIGH));
        }
        return manager;
    }

    /**
     * Ongoing notifications cannot be swiped away and stay on tap; the others are removed when
     * tapped, through auto-cancel.
     */
    private static Notification build(Context context, String channel, String title, String content, boolean ongoing) {
        return new NotificationCompat.Builder(context, channel)
                .setSmallIcon(R.drawable.ic_schedule)
                .setContentTitle(title)
                .setContentText(content)
                .setOngoing(ongoing)
                .setAutoCancel(!ongoing)
                .build();
    }

    public static Notification buildPersistentNotification(Context context, String title, String content) {
        return build(context, CHANNEL_PERSISTENT, title, content, true);
    }

    public static Notification buildNotification(Context context, String title, String content) {
        return build(context, CHANNEL_ALERTS, title, content, false);
    }

    /**
     * Identical to buildNotification: the name becomes the title and the data becomes the text.
     */
    public static Notification buildTaskNotification(Context context, String name, String data) {
        return buildNotification(context, name, data);
    }

    public static Notification buildEventNotification(Context context, String name, String data) {
        return buildNotification(context, name, data);
    }

    public static Notification buildReminderNotification(Context context, String name, String data) {
        return buildNotification(context, name, data);
    }

    public static Notification buildBackupNotification(Context context, String title, String message) {
        return buildNotification(context, title, message);
    }

    /**
     * Posts under a new id, beside the notifications already shown.
     */
    public static void show(Context context, Notification notification) {
        showWithId(context, notification, NEXT_ID.incrementAndGet());
    }

    /**
     * Posts under a fixed id, replacing the notification shown under it.
     */
    public static void showWithId(Context context, Notification notification, int id) {
        // Posting again under the same id updates that notification in place instead of adding a
        // new one.
        manager(context).notify(id, notification);
    }

    public static void cancelNotification(Context context, int id) {
        manager(context).cancel(id);
    }
}
