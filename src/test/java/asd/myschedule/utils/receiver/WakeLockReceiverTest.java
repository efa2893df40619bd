/*
 * Robolectric tests of the app's receiver for the alarm action. Each test builds a WakeLock, sends
 * it as JSON in EXTRA_DATA with that action, then checks the effect: a started ringing activity, a
 * posted notification, a stored preference, or the next backup armed with the alarm manager. The
 * send helper sets the order every test relies on: deliver on the main looper, pass through
 * background work, then idle again. Backup tests set account and backup-folder system properties,
 * which tearDown clears so they do not carry into later tests.
 */
package asd.myschedule.utils.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import asd.myschedule.R;
import asd.myschedule.data.model.db.Alarm;
import asd.myschedule.data.model.db.WakeLock;
import asd.myschedule.ui.common.preferences.data.PreferenceData;
import asd.myschedule.ui.tabs.alarms.ringing.RingingAlarmActivity;
import testing.Background;
import utils.JsonUtils;

@RunWith(RobolectricTestRunner.class)
public class WakeLockReceiverTest {
    /**
     * One minute in milliseconds, 60000. Tests shift times by two of these to move a wake lock
     * away from its own minute.
     */
    private static final long MINUTE = TimeUnit.MINUTES.toMillis(1);
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Clearing both properties after each test keeps the account and backup folder of the
        // backup tests from affecting tests that run later.
        System.clearProperty("myschedule.account.email");
        System.clearProperty("myschedule.backup.dir");
    }

    /**
     * The wake lock always has id 3 and the trailing true flag. setPackage makes the broadcast
     * explicit, so it reaches only this app. Idling, then making a no-op Background.call, then
     * idling again means the receiver's main-thread work, work on the background executor, and
     * anything posted back are all handled before the assertions run.
     */
    private void send(String type, String name, long time, String data) throws Exception {
        WakeLock wakeLock = new WakeLock(3, name, type, data, new Date(time), true);
        app.sendBroadcast(new Intent("asd.my.schedule.alarm.action").setPackage(app.getPackageName())
                .putExtra("EXTRA_DATA", JsonUtils.toJson(wakeLock)));
        shadowOf(Looper.getMainLooper()).idle();
        Background.call(() -> null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Builds a one-off (FREQ=NONE) enabled alarm with id 1. The vibrate flag decides whether the
     * ringing screen starts the vibrator, which the first test checks.
     */
    private static String alarmJson(String name, long time, boolean vibrate) {
        return JsonUtils.toJson(new Alarm(1, name, new Date(time), true, "RRULE:FREQ=NONE", "No repeat", vibrate, "", "ALARM_TYPE_NORMAL"));
    }

    @Test
    public void alarmOpensTheRingingScreenWhichShowsItUntilDismissed() throws Exception {
        long now = System.currentTimeMillis();
        send("wake_lock_type_alarm", "Wake up", now, alarmJson("Wake up", now, true));

        // getNextStartedActivity returns the intent the receiver started. Building the activity
        // from that same intent carries its JSON extra into the screen.
        Intent ring = shadowOf(app).getNextStartedActivity();
        assertEquals(RingingAlarmActivity.class.getName(), ring.getComponent().getClassName());
        RingingAlarmActivity activity = Robolectric.buildActivity(RingingAlarmActivity.class, ring).setup().get();
        assertEquals("Wake up", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertFalse(((TextView) activity.findViewById(R.id.summary)).getText().toString().isEmpty());
        assertTrue(shadowOf((android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        // Dismissing must both finish the screen and stop the vibration that setup started.
        activity.findViewById(R.id.dismiss).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(shadowOf((android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void taskNotificationIsPostedUnlessAnAlarmCoversIt() throws Exception {
        long now = System.currentTimeMillis();
        send("wake_lock_type_task_notification", "Write report", now, "Due now");
        // The task notification is expected under id 626367, with the wake lock's name as title
        // and its data string as text.
        Notification posted = notifications().getNotification(626367);
        assertEquals("Write report", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Due now", posted.extras.getString(Notification.EXTRA_TEXT));

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Without the earlier cancelAll, the first notification would still be present and the
        // assertNull below could not pass. An enabled alarm with the same name and time then makes
        // the receiver post nothing for the second send.
        Background.call(() -> Background.dataManager().insertAlarm(
                new Alarm(0, "Write report", new Date(now), true, "RRULE:FREQ=NONE", "No repeat", false, "", "ALARM_TYPE_NORMAL")));
        send("wake_lock_type_task_notification", "Write report", now, "Due now");
        assertNull(notifications().getNotification(626367));
    }

    @Test
    public void notificationTypeOneRingsAsAnAlarm() throws Exception {
        // With event notification type 1, an event wake lock is turned into an alarm. The carried
        // wake lock's data holds Alarm JSON named after the event, and no notification is posted.
        PreferenceData.EVENT_NOTIFICATION_TYPE.setValue(app, 1);
        long now = System.currentTimeMillis();
        send("wake_lock_type_event_notification", "Standup", now, "Room 4");

        Intent ring = shadowOf(app).getNextStartedActivity();
        assertEquals(RingingAlarmActivity.class.getName(), ring.getComponent().getClassName());
        WakeLock carried = JsonUtils.fromJson(ring.getStringExtra("EXTRA_DATA"), WakeLock.class);
        assertEquals("Standup", JsonUtils.fromJson(carried.getData(), Alarm.class).getName());
        assertEquals(0, notifications().size());
    }

    @Test
    public void lateOrEarlyWakeLocksOutsideTheirMinuteAreDropped() throws Exception {
        long now = System.currentTimeMillis();
        // A reminder two minutes late is dropped, but one two minutes early is still posted. An
        // alarm two minutes early starts no ringing screen, so the early cut-off applies to alarms
        // here.
        send("wake_lock_type_reminder_notification", "Late", now - 2 * MINUTE, "");
        assertEquals(0, notifications().size());
        send("wake_lock_type_reminder_notification", "Soon", now + 2 * MINUTE, "");
        assertEquals(1, notifications().size());

        send("wake_lock_type_alarm", "Early", now + 2 * MINUTE, alarmJson("Early", now, false));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void calendarExportTodaySilencesUnlessDualNotificationIsOn() throws Exception {
        long now = System.currentTimeMillis();
        // A calendar export recorded at the current time suppresses the reminder notification.
        // Once DUAL_NOTIFICATION is on, the same reminder is posted as well.
        PreferenceData.LAST_CALENDAR_EXPORT_TIME.setValue(app, now);
        send("wake_lock_type_reminder_notification", "Exported", now, "");
        assertEquals(0, notifications().size());

        PreferenceData.DUAL_NOTIFICATION.setValue(app, true);
        send("wake_lock_type_reminder_notification", "Both", now, "");
        assertEquals(1, notifications().size());
    }

    /**
     * The time of the automatic backup armed with the host's alarm manager, if one is.
     */
    private Long armedBackup() {
        // Each scheduled alarm's PendingIntent keeps the intent it was built from. The first
        // auto-backup wake lock found gives its time, and the method returns null when none is
        // scheduled.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            WakeLock wakeLock = JsonUtils.fromJson(shadowOf(alarm.operation).getSavedIntent().getStringExtra("EXTRA_DATA"), WakeLock.class);
            if ("wake_lock_type_perform_auto_backup".equals(wakeLock.getType())) return wakeLock.getTime().getTime();
        }
        return null;
    }

    /**
     * Adds one unit of a Calendar field in the default zone. For example, DAY_OF_MONTH moves 21:00
     * on the 3rd to 21:00 on the 4th, even across a daylight-saving change, where that is not 24
     * hours.
     */
    private static long later(long time, int field) {
        Calendar later = Calendar.getInstance();
        later.setTimeInMillis(time);
        later.add(field, 1);
        return later.getTimeInMillis();
    }

    /**
     * The time given to the backup wake lock in backUp, kept so a test can derive the expected
     * next backup from it.
     */
    private long backUpTime;

    /**
     * Sets an account and a backup folder, sets frequency 1, which the next test shows means one
     * day later, stores one alarm, and sends the backup wake lock. The backup finishes off the
     * main thread, so the loop polls up to 100 times, every 20 ms, about two seconds in all, until
     * a result notification appears.
     */
    private void backUp(File server) throws Exception {
        System.setProperty("myschedule.account.email", "me@example.com");
        System.setProperty("myschedule.backup.dir", server.getPath());
        PreferenceData.AUTO_BACKUP_FREQUENCY.setValue(app, 1);
        Background.call(() -> Background.dataManager().insertAlarm(
                new Alarm(0, "Keep", new Date(), true, "RRULE:FREQ=NONE", "No repeat", false, "", "ALARM_TYPE_NORMAL")));
        backUpTime = System.currentTimeMillis();
        send("wake_lock_type_perform_auto_backup", "Auto Backup", backUpTime, "daily");
        for (int i = 0; i < 100 && notifications().size() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void automaticBackupLandsOnTheServerAndIsRecorded() throws Exception {
        File server = Files.createTempDirectory("server").toFile();
        backUp(server);

        // The archive must land in a folder named after the account inside the server directory
        // and must not be empty.
        assertTrue(new File(server, "me@example_com/my_schedule_backup.zip").length() > 0);
        assertTrue((long) PreferenceData.LAST_SERVER_BACKUP.get(app) > 0);
        assertEquals(app.getString(R.string.backup_success_message),
                notifications().getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        // A successful daily backup arms the next one exactly one calendar day after the wake
        // lock's time.
        assertEquals(later(backUpTime, Calendar.DAY_OF_MONTH), (long) armedBackup());
    }

    @Test
    public void theNextBackupFollowsTheChosenPeriodAndTime() throws Exception {
        // The wake lock time is two minutes in the past, yet each send below still rearms or
        // clears the next backup, so only scheduling is checked here.
        System.setProperty("myschedule.backup.dir", Files.createTempDirectory("server").toString());
        long time = System.currentTimeMillis() - 2 * MINUTE;
        // Frequency 2 arms the next backup one calendar week after the wake lock's time.
        PreferenceData.AUTO_BACKUP_FREQUENCY.setValue(app, 2);
        send("wake_lock_type_perform_auto_backup", "Auto Backup", time, "");
        assertEquals(later(time, Calendar.WEEK_OF_YEAR), (long) armedBackup());

        // For frequency 3, the expected time is one month on, at the hour and minute stored in
        // AUTO_BACKUP_TIME. For example, 14:20 on the 5th with 03:15 chosen becomes 03:15 on the
        // 5th of next month, keeping the original seconds.
        PreferenceData.AUTO_BACKUP_FREQUENCY.setValue(app, 3);
        Calendar chosen = Calendar.getInstance();
        chosen.setTimeInMillis(later(time, Calendar.MONTH));
        chosen.set(Calendar.HOUR_OF_DAY, 3);
        chosen.set(Calendar.MINUTE, 15);
        PreferenceData.AUTO_BACKUP_TIME.setValue(app, chosen.getTimeInMillis());
        send("wake_lock_type_perform_auto_backup", "Auto Backup", time, "");
        assertEquals(chosen.getTimeInMillis(), (long) armedBackup());

        // Frequency 0 leaves no auto-backup wake lock armed.
        PreferenceData.AUTO_BACKUP_FREQUENCY.setValue(app, 0);
        send("wake_lock_type_perform_auto_backup", "Auto Backup", time, "");
        assertNull(armedBackup());
    }

    @Test
    public void failedBackupLeavesTheLastBackupTime() throws Exception {
        // A regular file given as the backup folder makes the backup fail. LAST_SERVER_BACKUP
        // keeps its 0, and the error message is posted.
        File notAFolder = Files.createTempFile("server", ".txt").toFile();
        backUp(notAFolder);

        assertEquals(0L, (long) PreferenceData.LAST_SERVER_BACKUP.get(app));
        assertNotNull(notifications().getAllNotifications().get(0));
        assertEquals(app.getString(R.string.backup_error_message),
                notifications().getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }
}
