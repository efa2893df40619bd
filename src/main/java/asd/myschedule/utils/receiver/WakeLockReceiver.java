/*
 * Handles scheduled alarm broadcasts by decoding a JSON WakeLock from the intent and dispatching
 * on its type: ringing an alarm screen, posting a task, event or reminder notification, or running
 * an automatic backup and arming the next one. Notification paths drop locks delivered more than a
 * minute late, skip days already covered by a calendar export unless dual notification is on, and
 * let a per-type preference choose between a plain notification and the ringing alarm screen. The
 * injected DataManager supplies the background executor, the database and the backup wake-lock
 * factory, so injection has to happen before anything else in each broadcast.
 */
package asd.myschedule.utils.receiver;

import helpers.NotificationHelper;
import helpers.WakeLockHelper;
import utils.BackupManager;
import utils.JsonUtils;
import utils.TimeUtils;


import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;

import asd.myschedule.MyApplication;
import asd.myschedule.R;
import asd.myschedule.data.model.db.Alarm;
import asd.myschedule.data.model.db.WakeLock;
import asd.myschedule.ui.common.preferences.data.PreferenceData;
import asd.myschedule.ui.tabs.alarms.ringing.RingingAlarmActivity;

import repository.DataManager;

import di.ReceiverComponentImpl;

import modules.ReceiverModule;

import conditions.BackupConditions;

import logging.Logger;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class WakeLockReceiver extends BroadcastReceiver {

    /**
     * Package-private so WakeLockReceiverInjector can assign it directly; it is filled by inject()
     * at the start of every onReceive.
     */
    @Inject
    DataManager component;

    @Override
    public void onReceive(Context context, Intent intent) {
        inject(context);

        Logger.forTag("WakeLockReceiverTest").log("intent:" + intent.getAction());
        // Intents with any other action are only logged; the payload is expected as a WakeLock
        // JSON string under EXTRA_DATA.
        if ("asd.my.schedule.alarm.action".equals(intent.getAction())) {

            WakeLock b = JsonUtils.fromJson(intent.getStringExtra("EXTRA_DATA"),
                    WakeLock.class);

            Logger.forTag("WakeLockReceiverTest").log("Task alarm received." + b.toString());

            switch (b.getType()) {
                case "wake_lock_type_alarm":
                    startRingingAlarm(context, b);
                    break;
                case "wake_lock_type_task_notification":
                    onWakeLockTypeTaskNotification(context, intent, b);
                    break;
                case "wake_lock_type_event_notification":
                    onWakeLockTypeEventNotification(context, intent, b);
                    break;
                case "wake_lock_type_reminder_notification":
                    onWakeLockTypeReminderNotification(context, intent, b);
                    break;
                case "wake_lock_type_perform_auto_backup":
                    onWakeLockTypePerformAutoBackup(context, b);
                    break;
                default:
                    break;
            }
        } else if ("asd.my.schedule.mark.as.done.action".equals(intent.getAction())) {
            // Mark-as-done is not handled by this receiver.
        }

    }

    private void onWakeLockTypePerformAutoBackup(Context context, WakeLock b) {
        // The backup itself runs only when the lock fired close to its scheduled time and the
        // backup conditions hold, but the next backup is armed in every case, so a skipped run
        // keeps the chain going.
        if (TimeUtils.isWithinWindow(b.getTime().getTime(), TimeUnit.MINUTES.toMillis(1)) && BackupConditions.areMet()) {
            performBackup(context);
        }
        armNextBackup(context, b);
    }

    /**
     * Arms the next automatic backup one period after this one (AUTO_BACKUP_FREQUENCY: 1 daily,
     * 2 weekly, 3 monthly), at the chosen time of day; off (0) arms nothing.
     */
    private void armNextBackup(Context context, WakeLock b) {
        int frequency = (int) PreferenceData.AUTO_BACKUP_FREQUENCY.get(context);
        Calendar next = Calendar.getInstance();
        next.setTime(b.getTime());
        // The array maps the frequency preference to a Calendar field: for example 2 picks
        // WEEK_OF_YEAR, so a lock set for Monday moves to the following Monday. A value outside
        // 0–3 would throw an index exception here.
        next.add(new int[]{Calendar.DAY_OF_MONTH, Calendar.DAY_OF_MONTH, Calendar.WEEK_OF_YEAR, Calendar.MONTH}[frequency], 1);
        long timeOfDay = (long) PreferenceData.AUTO_BACKUP_TIME.get(context);
        WakeLock wakeLock = component.createAutoBackupWakeLock(frequency);
        // The advanced date is aligned to the stored time of day; when no time is stored (0), the
        // fired lock's own timestamp is passed instead.
        wakeLock.setTime(new Date(TimeUtils.alignTime(next.getTimeInMillis(), timeOfDay != 0 ? timeOfDay : b.getTime().getTime())));
        WakeLockHelper.arm(context, wakeLock);
    }

    private void performBackup(Context context) {
        try {
            // A false result from creating the backup file reports the callback-not-registered
            // message; the upload then reports its outcome through asynchronous success and error
            // callbacks.
            if (BackupManager.createBackupFile(context, message -> {
                // Progress messages are ignored.
            })) {
                BackupManager.uploadBackup(context,
                        result -> {
                            showNotification(context, context.getString(R.string.string_backup), context.getString(R.string.backup_success_message));
                            // Only a successful upload updates the last-backup timestamp.
                            PreferenceData.LAST_SERVER_BACKUP.set(context, System.currentTimeMillis());
                        },
                        err -> {
                            showNotification(context, context.getString(R.string.string_backup), context.getString(R.string.backup_error_message));
                        });
            } else {
                showNotification(context, context.getString(R.string.string_backup), context.getString(R.string.backup_error_message_callback_not_registered));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from creating or starting the backup is reported with its message
            // instead of reaching the receiver.
            showNotification(context, context.getString(R.string.string_backup), context.getString(R.string.backup_error_message_callback_not_registered_with_msg, e.getMessage()));
        }
    }

    private void onWakeLockTypeReminderNotification(Context context, Intent intent, WakeLock b) {
        // The lock passes while it is at most one minute late: scheduled 10:00 and delivered
        // 10:00:45 sends, delivered 10:02 drops it; early deliveries also pass.
        if (System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(1) <= b.getTime().getTime()) {
            sendNotification(context, intent, b, "Reminder", PreferenceData.REMINDER_NOTIFICATION_TYPE);
        }
    }

    private void onWakeLockTypeTaskNotification(Context context, Intent intent, WakeLock b) {
        Logger.forTag("WakeLockReceiverTest").log("onWakeLockTypeTaskNotification:" + b.toString());
        if (System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(1) <= b.getTime().getTime()) {

            sendNotification(context, intent, b, "Task", PreferenceData.TASK_NOTIFICATION_TYPE);
            PreferenceData.SHOW_SLEEP_NOTIFICATION.set(context, false);
        }
    }

    private void onWakeLockTypeEventNotification(Context context, Intent intent, WakeLock b) {
        Logger.forTag("WakeLockReceiverTest").log("onWakeLockTypeEventNotification:" + b.toString());
        if (System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(1) <= b.getTime().getTime()) {

            Logger.forTag("WakeLockReceiverTest").log("onWakeLockTypeEventNotification inside if:" + b);
            sendNotification(context, intent, b, "Event", PreferenceData.EVENT_NOTIFICATION_TYPE);
        }
    }

    /**
     * Returns true when dual notification is on or no export time is stored (0); otherwise only
     * when showTime falls on a different day than the last calendar export, e.g. an export made on
     * the same day suppresses it.
     */
    private boolean shouldSendNotification(Context context, Date showTime) {
        long lastExportTime = (long) PreferenceData.LAST_CALENDAR_EXPORT_TIME.get(context, 0l);

        if ((boolean) PreferenceData.DUAL_NOTIFICATION.get(context, false)) {
            return true;
        }

        if (lastExportTime == 0l)
            return true;

        else return !TimeUtils.isSameDay(showTime, new Date(lastExportTime));
    }

    private void startRingingAlarm(Context context, WakeLock b) {
        if (TimeUtils.isWithinWindow(b.getTime().getTime(), TimeUnit.MINUTES.toMillis(1))) {

            // NEW_TASK is needed because the activity is started from a receiver context, not an
            // activity; the lock travels under the same EXTRA_DATA key it arrived with.
            Intent intent1 = new Intent(context, RingingAlarmActivity.class);
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.putExtra("EXTRA_DATA", JsonUtils.toJson(b));
            context.startActivity(intent1);
        }
    }

    private void sendNotification(Context context, Intent intent, WakeLock b, String type, PreferenceData notificationTypePref) {
        Logger.forTag("WakeLockReceiverTest").log("sendNotification:" + b.toString());
        if (shouldSendNotification(context, b.getTime())) {

            Logger.forTag("WakeLockReceiverTest").log("inside dualNotificationCheck:" + b);

            // The per-type preference selects the delivery: 0 posts a notification, 1 rings an
            // alarm screen, and any other value sends nothing.
            int notificationType = (int) notificationTypePref.get(context, 0);
            if (notificationType == 0) {
                // The notification is posted from the background executor, where the database
                // check for a matching alarm runs first.
                runOnBackground(b, () -> showWakeLockNotification(type, context, b));
            } else {
                if (1 == notificationType) {

                    //make it default alarm.
                    b.setData(JsonUtils.toJson(new Alarm(1, b.getName(),
                            b.getTime(),
                            true,
                            "RRULE:FREQ=NONE",
                            "No repeat",
                            (Boolean) PreferenceData.ALARM_DEFAULT_VIBRATION.get(context, false),
                            (String) PreferenceData.DEFAULT_NOTIFICATION_RINGTONE.get(context,
                                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString()),
                            "ALARM_TYPE_NORMAL")));
                    // At this point the lock's data holds the serialized one-off Alarm, so the
                    // ringing screen receives it inside the lock's JSON; the one-minute window is
                    // checked again there.
                    startRingingAlarm(context, b);
                }
            }
        }
    }

    private static void showWakeLockNotification(String type, Context context, WakeLock b) {
        if ("Task".equals(type)) {
            // Task and event notifications share one fixed id, so each one replaces the previous
            // notification of either kind; reminders use show() without that id.
            NotificationHelper.showWithId(context, NotificationHelper.buildTaskNotification(context, b.getName(), b.getData()), 626367);
        } else if ("Event".equals(type)) {
            NotificationHelper.showWithId(context, NotificationHelper.buildEventNotification(context, b.getName(), b.getData()), 626367);
        } else {
            NotificationHelper.show(context, NotificationHelper.buildReminderNotification(context, b.getName(), b.getData()));
        }
    }

    private void runOnBackground(WakeLock b, Runnable c) {
        component.getExecutors().background().execute(() -> runIfAlarmNotSet(b, c));
    }

    private void runIfAlarmNotSet(WakeLock b, Runnable c) {
        // An existing alarm with the same time and name suppresses the notification, so the user
        // is not told twice.
        if (!component.getDatabase().hasAlarm(b.getTime(), b.getName())) {
            c.run();
        }
    }

    private void showNotification(Context context, String title, String message) {
        // Backup outcome notifications appear unless the preference is turned off; it defaults to
        // on.
        if ((boolean) PreferenceData.AUTO_BACKUP_NOTIFICATION.get(context, true)) {
            NotificationHelper.show(context, NotificationHelper.buildBackupNotification(context, title, message));
        }
    }

    private void inject(Context context) {
        // A new receiver component is built for each broadcast from the application's app
        // component, which needs the application context to be MyApplication.
        ReceiverComponentImpl.builder().appComponent(((MyApplication) context.getApplicationContext()).appComponent)
                .receiverModule(new ReceiverModule())
                .build()
                .inject(this);
    }
}
