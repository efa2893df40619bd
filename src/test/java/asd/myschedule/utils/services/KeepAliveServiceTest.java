package asd.myschedule.utils.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import app.config.AppSettings;
import asd.myschedule.MyApplication;
import asd.myschedule.data.model.db.newdb.Instance;
import asd.myschedule.ui.MainActivity;
import asd.myschedule.ui.common.preferences.data.PreferenceData;
import core.AppDependencies;
import repository.DataManager;
import testing.Background;
import testing.ManualScheduler;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveServiceTest {
    private static final long MINUTE = TimeUnit.MINUTES.toMillis(1);
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    private final ManualScheduler scheduler = new ManualScheduler();
    private final DataManager dataManager = Background.dataManager();
    private DatabaseReference users;

    @Before
    public void setUp() {
        AppSettings executors = new AppSettings(scheduler);
        app.appComponent = new AppDependencies() {
            @Override
            public DataManager getDataManager() {
                return dataManager;
            }

            @Override
            public AppSettings getExecutors() {
                return executors;
            }
        };
        users = FirebaseDatabase.getInstance().getReference("usersLastActive");
        users.setValue(new HashMap<String, Object>());
    }

    @After
    public void tearDown() {
        System.clearProperty("myschedule.account.email");
        System.clearProperty("myschedule.account.admin");
        scheduler.shutdownNow();
    }

    /**
     * Opens the app, then starts the service the way MainActivity asked for it.
     */
    private KeepAliveService startService() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(KeepAliveService.class.getName(), started.getComponent().getClassName());
        KeepAliveService service = Robolectric.buildService(KeepAliveService.class, started).create().startCommand(0, 1).get();
        settle();
        return service;
    }

    private void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            scheduler.drain();
            Background.call(() -> null);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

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
        assertEquals("Next", title(notifications().getNotification(123463)));
        // refreshed again when that instance ends
        assertTrue(scheduler.delays.stream().anyMatch(delay -> delay > 0 && delay <= 2 * MINUTE));

        PreferenceData.PERSISTENT_NOTIFICATION.setValue(app, false);
        KeepAliveService.instance.refreshNotificationFor(null);
        settle();
        assertNull(notifications().getNotification(123463));
    }

    @Test
    public void widgetsGetTheirUpdateAfterTheStartDelay() throws Exception {
        ComponentName provider = new ComponentName(app, "asd.myschedule.ScheduleWidget");
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = provider;
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        shadowOf(widgets).addInstalledProvider(info);
        shadowOf(widgets).setAllowedToBindAppWidgets(true);
        widgets.bindAppWidgetIdIfAllowed(7, provider);

        startService();
        scheduler.runDelayed(TimeUnit.SECONDS.toMillis(65));
        settle();

        Intent update = shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())).findFirst().get();
        assertEquals(7, update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)[0]);
        // and again a day later
        assertTrue(scheduler.delays.contains(TimeUnit.DAYS.toMillis(1)));
    }

    @Test
    public void productivityRisePastTheThresholdNotifies() throws Exception {
        long midnight = utils.TimeUtils.getStartOfDay(new Date()).getTime();
        PreferenceData.START_DATE_FOR_PRODUCTIVITY.setValue(app, midnight);
        PreferenceData.PRODUCTIVITY_ALERTS_ENABLED.setValue(app, true);
        PreferenceData.LAST_PRODUCTIVITY_PERCENTAGE.setValue(app, 10);
        PreferenceData.ALERT_WHEN_PERCENTAGE_INCREASED_BY.setValue(app, 2);
        Background.call(() -> {
            Instance done = instance("Task", "Study", midnight, midnight + TimeUnit.HOURS.toMillis(4), false);
            done.setComplete(true);
            dataManager.insertInstance(done);
            return null;
        });

        startService();
        Background.call(() -> null);
        settle();

        assertEquals(50, (int) PreferenceData.LAST_PRODUCTIVITY_PERCENTAGE.get(app));
        List<Notification> shown = notifications().getAllNotifications();
        assertTrue(shown.stream().anyMatch(n -> n.extras.getString(Notification.EXTRA_TEXT).contains("rose by 40%")));
    }

    @Test
    public void adminGetsUserCountsAndANoticeOfMoreUsers() throws Exception {
        System.setProperty("myschedule.account.email", "admin@example.com");
        System.setProperty("myschedule.account.admin", "true");
        PreferenceData.ALERT_ME_WHEN_TOTAL_USERS_COUNT_CHANGED_BY.setValue(app, 3);
        long now = System.currentTimeMillis();
        users.child("a").setValue(now - TimeUnit.HOURS.toMillis(2));
        users.child("b").setValue(now - TimeUnit.DAYS.toMillis(4));

        startService();
        assertEquals(2, (int) PreferenceData.TOTAL_USERS.get(app));
        assertEquals(1, (int) PreferenceData.USERS_ACTIVE_IN_LAST_24_HOURS.get(app));
        assertEquals(2, (int) PreferenceData.USERS_ACTIVE_IN_LAST_5_DAYS.get(app));
        assertEquals(0, (int) PreferenceData.PREV_TOTAL_USERS.get(app));

        users.child("c").setValue(now - TimeUnit.DAYS.toMillis(20));
        assertEquals(3, (int) PreferenceData.TOTAL_USERS.get(app));
        assertEquals(3, (int) PreferenceData.USERS_ACTIVE_IN_LAST_1_MONTH.get(app));
        assertEquals(3, (int) PreferenceData.PREV_TOTAL_USERS.get(app));
        assertTrue(notifications().getAllNotifications().stream()
                .anyMatch(n -> "Total User Install Increased 👏".equals(title(n))));

        // the signed-in user's own time is recorded every 3 hours
        scheduler.runDelayed(TimeUnit.HOURS.toMillis(3));
        assertEquals(4, (int) PreferenceData.TOTAL_USERS.get(app));
        assertTrue(scheduler.delays.contains(TimeUnit.HOURS.toMillis(3)));
    }

    @Test
    public void nonAdminCollectsNoStatistics() throws Exception {
        System.setProperty("myschedule.account.email", "user@example.com");
        users.child("a").setValue(System.currentTimeMillis());
        startService();
        assertEquals(0, (int) PreferenceData.TOTAL_USERS.get(app));
    }

    @Test
    public void activityWindowsAreStrictAndTodayIncludesMidnight() throws Exception {
        KeepAliveService service = startService();
        long now = System.currentTimeMillis();
        Map<String, Object> times = new HashMap<>();
        times.put("midnight", utils.TimeUtils.getStartOfDay(new Date()).getTime());
        times.put("justOver3Days", now - TimeUnit.DAYS.toMillis(3) - MINUTE);
        times.put("justUnder3Days", now - TimeUnit.DAYS.toMillis(3) + MINUTE);
        DatabaseReference rules = FirebaseDatabase.getInstance().getReference("windowRules");
        rules.setValue(times);
        rules.addValueEventListener(new UserCountListener(service, 100, app));

        assertTrue(((String) PreferenceData.USERS_ACTIVE_TODAY.get(app)).endsWith(" : 1"));
        assertEquals(2, (int) PreferenceData.USERS_ACTIVE_IN_LAST_3_DAYS.get(app));
        assertEquals(3, (int) PreferenceData.USERS_ACTIVE_IN_LAST_5_DAYS.get(app));
    }
}
