/*
 * Robolectric tests of the keep-alive service that the main activity starts. setUp swaps the
 * application's dependencies for one DataManager and executors run by a ManualScheduler, so
 * delayed and periodic work runs only when a test drains or advances it, and it empties the
 * Firebase usersLastActive node. startService builds MainActivity, takes the service intent it
 * started, creates and starts the service, then settles. Tests then read notifications, wake locks
 * armed in the shadow alarm manager, widget views and stored preferences; the statistics tests use
 * the Firebase nodes and account properties that tearDown clears.
 */
package asd.myschedule.utils.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.util.DataSource;

import app.config.AppExecutors;
import asd.myschedule.MyApplication;
import asd.myschedule.R;
import asd.myschedule.data.model.db.Alarm;
import asd.myschedule.data.model.db.WakeLock;
import asd.myschedule.data.model.db.newdb.Instance;
import asd.myschedule.ui.MainActivity;
import asd.myschedule.ui.common.preferences.data.PreferenceData;
import asd.myschedule.ui.tabs.alarms.ringing.RingingAlarmActivity;
import asd.myschedule.utils.widget.ScheduleWidget;
import core.AppDependencies;
import repository.DataManager;
import testing.Background;
import testing.ManualScheduler;
import utils.DateFormatter;
import utils.JsonUtils;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveServiceTest {
    /**
     * One minute in milliseconds, 60000, used to place instances, alarms and user times around the
     * current time.
     */
    private static final long MINUTE = TimeUnit.MINUTES.toMillis(1);
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    /**
     * Records each requested delay in delays and runs delayed tasks only when drain or runDelayed
     * is called, so tests can check refresh periods without waiting.
     */
    private final ManualScheduler scheduler = new ManualScheduler();
    /**
     * The same DataManager is used for test inserts and by the app through appComponent, so the
     * service sees what tests store.
     */
    private final DataManager dataManager = Background.dataManager();
    private DatabaseReference users;
    private MainActivity activity;

    @Before
    public void setUp() {
        AppExecutors executors = new AppExecutors(scheduler);
        // This must be set before the activity or service is created, so both take this data
        // manager and the manually driven executors.
        app.appComponent = new AppDependencies() {
            @Override
            public DataManager getDataManager() {
                return dataManager;
            }

            @Override
            public AppExecutors getExecutors() {
                return executors;
            }
        };
        users = FirebaseDatabase.getInstance().getReference("usersLastActive");
        // Writing an empty map resets the node, so users written by one test are not counted in
        // another.
        users.setValue(new HashMap<String, Object>());
    }

    @After
    public void tearDown() {
        System.clearProperty("myschedule.account.email");
        System.clearProperty("myschedule.account.admin");
        // Stops the manual scheduler's tasks so queued or delayed work from this test does not run
        // later.
        scheduler.shutdownNow();
    }

    /**
     * Opens the app, then starts the service the way MainActivity asked for it.
     */
    private KeepAliveService startService() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity must have asked for the service during setup. That exact intent is then
        // used to build the service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(KeepAliveService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) delivers flags 0 and start id 1. Settling afterwards lets the work
        // the service queues at start finish.
        KeepAliveService service = Robolectric.buildService(KeepAliveService.class, started).create().startCommand(0, 1).get();
        settle();
        return service;
    }

    private void settle() throws Exception {
        // Three rounds, because work finished in one stage (scheduler, background executor, main
        // looper) can queue more in another.
        for (int i = 0; i < 3; i++) {
            scheduler.drain();
            Background.call(() -> null);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Only type, title, start, end and the deleted flag vary; the category is Work and repetition
     * is off. Tests insert deleted copies to show they are skipped.
     */
    private static Instance instance(String type, String title, long start, long end, boolean deleted) {
        return new Instance("ref", type, title, "", new Date(start), new Date(end), new Date(0), new Date(0), false, null, 0L,
                "RRULE:FREQ=NONE", "No repeat", 0, "Work", null, null, null, false, false, false, false, null,
                deleted, true, new Date(), false);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static String title(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void persistentNotificationShowsTheNextEventAndGoesWhenTurnedOff() throws Exception {
        long now = System.currentTimeMillis();
        // Besides 'Next', the rows include one already ended, one deleted, one that starts later,
        // and a reminder 'Call' starting earlier than 'Next'. The expected title 'Next' shows that
        // reminder is not the one shown.
        Background.call(() -> {
            dataManager.insertInstance(instance("Event", "Later", now + 2 * MINUTE, now + 3 * MINUTE, false));
            dataManager.insertInstance(instance("Event", "Ended", now - 3 * MINUTE, now - 2 * MINUTE, false));
            dataManager.insertInstance(instance("Reminder", "Call", now, now + MINUTE, false));
            dataManager.insertInstance(instance("Event", "Cancelled", now, now + MINUTE, true));
            dataManager.insertInstance(instance("Task", "Next", now + MINUTE, now + 2 * MINUTE, false));
            return null;
        });
        PreferenceData.PERSISTENT_NOTIFICATION.setValue(app, true);

        startService();
        // The persistent notification is expected under id 123463.
        assertEquals("Next", title(notifications().getNotification(123463)));
        // refreshed again a second after that instance starts
        assertTrue(scheduler.delays.stream().anyMatch(delay -> delay > 0 && delay <= MINUTE + 1000));

        PreferenceData.PERSISTENT_NOTIFICATION.setValue(app, false);
        // After the preference is turned off, a refresh through the static instance with null must
        // remove the notification.
        KeepAliveService.instance.refreshNotificationFor(null);
        settle();
        assertNull(notifications().getNotification(123463));
    }

    /**
     * The wake locks armed with the host's alarm manager, by name.
     */
    private Map<String, WakeLock> armed() {
        // Keyed by name, so of two armed wake locks with the same name, the later one in the
        // scheduled list is kept.
        Map<String, WakeLock> armed = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            WakeLock wakeLock = JsonUtils.fromJson(shadowOf(alarm.operation).getSavedIntent().getStringExtra("EXTRA_DATA"), WakeLock.class);
            armed.put(wakeLock.getName(), wakeLock);
        }
        return armed;
    }

    @Test
    public void aTaskStoredForLaterTodayNotifiesAtItsStart() throws Exception {
        long start = System.currentTimeMillis() + 2 * MINUTE;
        Background.call(() -> {
            dataManager.insertInstance(instance("Task", "Report", start, start + MINUTE, false));
            dataManager.insertInstance(instance("Task", "Dropped", start, start + MINUTE, true));
            return null;
        });
        // Auto-schedule makes the shadow alarm manager fire each alarm once the looper clock
        // reaches its time, so idling two minutes below delivers the task's wake lock.
        ShadowAlarmManager.setAutoSchedule(true);
        startService();
        // Starting the app also asks for the notification permission.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Only the non-deleted task is armed.
        assertEquals(Set.of("Report"), armed().keySet());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        settle();
        assertEquals("Report", title(notifications().getNotification(626367)));
    }

    @Test
    public void anAlarmStoredForSoonRingsOnTheAlarmStreamUntilDismissed() throws Exception {
        // Ringing 30 seconds ahead matches the 30 seconds of looper time idled below.
        long ring = System.currentTimeMillis() + 30000;
        Background.call(() -> dataManager.insertAlarm(new Alarm(0, "Wake up", new Date(ring), true, "RRULE:FREQ=NONE", "No repeat", false, "", "ALARM_TYPE_NORMAL")));
        // Registers a 1000 ms media item with no preparation delay for the default alarm sound, so
        // the ringing screen's Ringtone can play under Robolectric.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowAlarmManager.setAutoSchedule(true);
        startService();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Intent ringing = shadowOf(app).getNextStartedActivity();
        assertEquals(RingingAlarmActivity.class.getName(), ringing.getComponent().getClassName());
        RingingAlarmActivity screen = Robolectric.buildActivity(RingingAlarmActivity.class, ringing).setup().get();
        // Reads the screen's private ringtone field to check that it plays on the alarm stream and
        // loops until dismissed.
        Field field = RingingAlarmActivity.class.getDeclaredField("ringtone");
        field.setAccessible(true);
        Ringtone tone = (Ringtone) field.get(screen);
        assertEquals(AudioAttributes.USAGE_ALARM, tone.getAudioAttributes().getUsage());
        assertTrue(tone.isLooping());
    }

    @Test
    public void alarmsAreArmedAtTheirNextRing() throws Exception {
        // Dropping milliseconds makes the expected times compare exactly with the armed ones.
        long now = System.currentTimeMillis() / 1000 * 1000;
        // The daily alarm's first ring is three days and one hour ago, so its next ring is
        // tomorrow, one hour earlier than now: the original time plus four days.
        Calendar daily = Calendar.getInstance();
        daily.setTimeInMillis(now - 60 * MINUTE);
        daily.add(Calendar.DAY_OF_MONTH, -3);
        // The weekly alarm's first ring is one week before an hour from now, so its next ring is
        // later today, at now plus 60 minutes.
        Calendar weekly = Calendar.getInstance();
        weekly.setTimeInMillis(now + 60 * MINUTE);
        weekly.add(Calendar.WEEK_OF_YEAR, -1);
        Background.call(() -> {
            // rang an hour ago: next tomorrow; rings in an hour on its weekday: today
            dataManager.insertAlarm(new Alarm(0, "Daily", daily.getTime(), true, "RRULE:FREQ=DAILY", "", false, "", ""));
            dataManager.insertAlarm(new Alarm(0, "Weekly", weekly.getTime(), true, "RRULE:FREQ=WEEKLY", "", false, "", ""));
            dataManager.insertAlarm(new Alarm(0, "Trip", new Date(now + TimeUnit.DAYS.toMillis(3)), true, "RRULE:FREQ=NONE", "", false, "", ""));
            // A one-off alarm in the past and a disabled daily alarm are not armed.
            dataManager.insertAlarm(new Alarm(0, "Gone", new Date(now - 60 * MINUTE), true, "RRULE:FREQ=NONE", "", false, "", ""));
            dataManager.insertAlarm(new Alarm(0, "Off", new Date(now + 60 * MINUTE), false, "RRULE:FREQ=DAILY", "", false, "", ""));
            return null;
        });
        startService();

        Map<String, WakeLock> armed = armed();
        assertEquals(Set.of("Daily", "Weekly", "Trip"), armed.keySet());
        daily.add(Calendar.DAY_OF_MONTH, 4);
        assertEquals(daily.getTimeInMillis(), armed.get("Daily").getTime().getTime());
        assertEquals(now + 60 * MINUTE, armed.get("Weekly").getTime().getTime());
        assertEquals(now + TimeUnit.DAYS.toMillis(3), armed.get("Trip").getTime().getTime());
        // The Alarm JSON carried in the wake lock also has its time moved to the next ring.
        assertEquals(daily.getTimeInMillis(), JsonUtils.fromJson(armed.get("Daily").getData(), Alarm.class).getTime().getTime());
    }

    @Test
    public void widgetsListTodaysInstancesAfterTheStartDelay() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Creating the widget before the service runs shows the empty-calendar title.
        int widget = widgets.createWidget(ScheduleWidget.class, R.layout.schedule_widget);
        settle();
        assertEquals(app.getString(R.string.calendar_empty_title), widgetText(widgets, widget));

        long midnight = utils.TimeUtils.getStartOfDay(new Date()).getTime();
        Background.call(() -> {
            dataManager.insertInstance(instance("Event", "Standup", midnight + 9 * 60 * MINUTE, midnight + 10 * 60 * MINUTE, false));
            dataManager.insertInstance(instance("Task", "Report", midnight + 8 * 60 * MINUTE, midnight + 9 * 60 * MINUTE, false));
            dataManager.insertInstance(instance("Event", "Cancelled", midnight + 11 * 60 * MINUTE, midnight + 12 * 60 * MINUTE, true));
            return null;
        });
        startService();
        // Runs the delayed tasks that are due within 65 seconds, which must include the widget
        // refresh after the service's start delay.
        scheduler.runDelayed(TimeUnit.SECONDS.toMillis(65));
        settle();

        // One line per instance, formatted as time range, space, title, in start order (Report at
        // 8:00 before Standup at 9:00). The deleted instance is left out.
        assertEquals(DateFormatter.formatTimeRange(app, new Date(midnight + 8 * 60 * MINUTE), new Date(midnight + 9 * 60 * MINUTE)) + " Report\n"
                + DateFormatter.formatTimeRange(app, new Date(midnight + 9 * 60 * MINUTE), new Date(midnight + 10 * 60 * MINUTE)) + " Standup",
                widgetText(widgets, widget));
        // and again a day later
        assertTrue(scheduler.delays.contains(TimeUnit.DAYS.toMillis(1)));
    }

    private static String widgetText(ShadowAppWidgetManager widgets, int widget) {
        // Reads the text of the widget_list TextView in the view the shadow manager built for that
        // widget.
        return ((TextView) widgets.getViewFor(widget).findViewById(R.id.widget_list)).getText().toString();
    }

    @Test
    public void productivityRisePastTheThresholdNotifies() throws Exception {
        // Productivity counting starts at today's midnight, alerts are on, the last stored value
        // is 10, and the alert threshold is a rise of 2.
        long midnight = utils.TimeUtils.getStartOfDay(new Date()).getTime();
        PreferenceData.START_DATE_FOR_PRODUCTIVITY.setValue(app, midnight);
        PreferenceData.PRODUCTIVITY_ALERTS_ENABLED.setValue(app, true);
        PreferenceData.LAST_PRODUCTIVITY_PERCENTAGE.setValue(app, 10);
        PreferenceData.ALERT_WHEN_PERCENTAGE_INCREASED_BY.setValue(app, 2);
        Background.call(() -> {
            // A completed four-hour task from midnight is the only instance, and the service turns
            // it into 50. Against the stored 10, that is a rise of 40, above the threshold of 2.
            Instance done = instance("Task", "Study", midnight, midnight + TimeUnit.HOURS.toMillis(4), false);
            done.setComplete(true);
            dataManager.insertInstance(done);
            return null;
        });

        KeepAliveService service = startService();
        Background.call(() -> null);
        settle();

        assertEquals(50, (int) PreferenceData.LAST_PRODUCTIVITY_PERCENTAGE.get(app));
        List<Notification> shown = notifications().getAllNotifications();
        assertTrue(shown.stream().anyMatch(n -> n.extras.getString(Notification.EXTRA_TEXT).contains("rose by 40%")));

        // no sync after the service is gone
        service.onDestroy();
        // After onDestroy, the value is reset to 10. Five minutes of looper time plus a settle
        // must not recompute it, so the 10 stays.
        PreferenceData.LAST_PRODUCTIVITY_PERCENTAGE.setValue(app, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        settle();
        assertEquals(10, (int) PreferenceData.LAST_PRODUCTIVITY_PERCENTAGE.get(app));
    }

    @Test
    public void adminGetsUserCountsAndANoticeOfMoreUsers() throws Exception {
        // Signs in as an admin; the statistics below are gathered for that account.
        System.setProperty("myschedule.account.email", "admin@example.com");
        System.setProperty("myschedule.account.admin", "true");
        PreferenceData.ALERT_ME_WHEN_TOTAL_USERS_COUNT_CHANGED_BY.setValue(app, 3);
        long now = System.currentTimeMillis();
        // User a was active two hours ago and user b four days ago. That gives 2 in total, 1 in
        // the last 24 hours, and 2 in the last 5 days, with PREV_TOTAL_USERS still 0.
        users.child("a").setValue(now - TimeUnit.HOURS.toMillis(2));
        users.child("b").setValue(now - TimeUnit.DAYS.toMillis(4));

        startService();
        assertEquals(2, (int) PreferenceData.TOTAL_USERS.get(app));
        assertEquals(1, (int) PreferenceData.USERS_ACTIVE_IN_LAST_24_HOURS.get(app));
        assertEquals(2, (int) PreferenceData.USERS_ACTIVE_IN_LAST_5_DAYS.get(app));
        assertEquals(0, (int) PreferenceData.PREV_TOTAL_USERS.get(app));

        // The assertions follow the write directly with no settle, so the listener updates the
        // preferences as the node changes. The total rises from 0 to 3, which reaches the
        // threshold of 3 and posts the increase notice.
        users.child("c").setValue(now - TimeUnit.DAYS.toMillis(20));
        assertEquals(3, (int) PreferenceData.TOTAL_USERS.get(app));
        assertEquals(3, (int) PreferenceData.USERS_ACTIVE_IN_LAST_1_MONTH.get(app));
        assertEquals(3, (int) PreferenceData.PREV_TOTAL_USERS.get(app));
        assertTrue(notifications().getAllNotifications().stream()
                .anyMatch(n -> "Total User Install Increased 👏".equals(title(n))));

        // the signed-in user's own time is recorded every 3 hours
        scheduler.runDelayed(TimeUnit.HOURS.toMillis(3));
        // Running the three-hour task writes the signed-in user's own time, which adds a fourth
        // user. The task is then asked again at the same three-hour delay.
        assertEquals(4, (int) PreferenceData.TOTAL_USERS.get(app));
        assertTrue(scheduler.delays.contains(TimeUnit.HOURS.toMillis(3)));
    }

    @Test
    public void nonAdminCollectsNoStatistics() throws Exception {
        // A signed-in account with no admin property leaves the user statistics at 0, even though
        // a user entry exists.
        System.setProperty("myschedule.account.email", "user@example.com");
        users.child("a").setValue(System.currentTimeMillis());
        startService();
        assertEquals(0, (int) PreferenceData.TOTAL_USERS.get(app));
    }

    @Test
    public void activityWindowsAreStrictAndTodayIncludesMidnight() throws Exception {
        // The listener is attached to a separate node holding three chosen times, so the window
        // limits are checked apart from the service's own data.
        KeepAliveService service = startService();
        long now = System.currentTimeMillis();
        Map<String, Object> times = new HashMap<>();
        times.put("midnight", utils.TimeUtils.getStartOfDay(new Date()).getTime());
        times.put("justOver3Days", now - TimeUnit.DAYS.toMillis(3) - MINUTE);
        times.put("justUnder3Days", now - TimeUnit.DAYS.toMillis(3) + MINUTE);
        DatabaseReference rules = FirebaseDatabase.getInstance().getReference("windowRules");
        rules.setValue(times);
        // Attaching the listener to the filled node makes it count those three times straight
        // away.
        rules.addValueEventListener(new UserCountListener(service, 100, app));

        // Only the midnight entry counts as today, so the midnight boundary is included. The entry
        // just over three days old falls outside the 3-day window, while all three fit in 5 days.
        assertTrue(((String) PreferenceData.USERS_ACTIVE_TODAY.get(app)).endsWith(" : 1"));
        assertEquals(2, (int) PreferenceData.USERS_ACTIVE_IN_LAST_3_DAYS.get(app));
        assertEquals(3, (int) PreferenceData.USERS_ACTIVE_IN_LAST_5_DAYS.get(app));
    }
}
