/*
 * Runs a long-lived Android service that, once started, drives several self-rescheduling loops on
 * the injected executors and a main-thread Handler. showNextEvent picks the earliest unfinished,
 * non-deleted, non-reminder instance of today. It stores that instance's title and time range as
 * preferences, redraws or cancels the persistent notification, and schedules itself again at the
 * event's start or end. Other loops sync productivity data and re-arm wake locks on a user-chosen
 * period, write the last-active mark every three hours, refresh widgets about once a day, and, for
 * admin users, attach a UserCountListener. onCreate must inject appComponent before onStartCommand
 * starts these loops, and onDestroy detaches the handler loop, the listener and the receiver.
 */
package asd.myschedule.utils.services;

import utils.AppUtils;
import utils.DateFormatter;
import helpers.FirebaseHelper;
import helpers.NotificationHelper;
import helpers.WakeLockHelper;
import helpers.WidgetHelper;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import asd.myschedule.MyApplication;
import asd.myschedule.data.model.db.newdb.Instance;
import asd.myschedule.ui.common.preferences.data.PreferenceData;
import asd.myschedule.utils.receiver.WakeLockReceiver;

import core.AppDependencies;

import di.DaggerServiceComponent;

import modules.ServiceModule;

import logging.Logger;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.annimon.stream.Stream;
import com.google.firebase.database.ValueEventListener;

public class KeepAliveService extends Service {
    /**
     * The show and cancel calls in updatePersistentNotification all use this ID, so they act on
     * the same notification slot.
     */
    public static final int PERSISTENT_NOTIFICATION_ID = 123463;

    /**
     * Kept so that a later start, or onDestroy, can unregister the same receiver object that was
     * registered.
     */
    private WakeLockReceiver wakeLockReceiver;
    /**
     * Package-private so ServiceInjector in this package can assign it. It is null until
     * injection, and every loop below dereferences it.
     */
    AppDependencies appComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before onStartCommand, so appComponent is filled before any loop reads it.
        initDependencies();
    }

    /**
     * Orders instances by start time in milliseconds, earliest first, so the first instance left
     * after filtering is the next event.
     */
    private static int compareByStartTime(Instance lhs, Instance rhs) {
        return Long.compare(lhs.getStartTime().getTime(), rhs.getStartTime().getTime());
    }

    /**
     * True only while the end time is strictly after now, so an instance whose end equals now
     * counts as ended.
     */
    private static boolean isNotEnded(long now, Instance item) {
        return now < item.getEndTime().getTime();
    }

    private static boolean isNotDeleted(Instance it) {
        return !it.getDeleted();
    }

    /**
     * Calling equals on the literal means an instance with a null type counts as not a reminder.
     */
    private static boolean isNotReminder(Instance instance) {
        return !"Reminder".equals(instance.getType());
    }

    /**
     * Passing null makes the delayed rerun reload today's instances instead of reusing an old
     * list.
     */
    private void refreshNotification() {
        refreshNotificationFor(null);
    }

    /**
     * Runs on the background executor through refreshNotificationFor, and a null list means
     * today's tasks are loaded from the data manager. With no qualifying event, title and content
     * stay empty strings and are stored as such, the notification is cancelled, and
     * nextRefreshTime stays 0, so this path schedules no further run. An exception is only logged,
     * which also skips the reschedule.
     */
    private void showNextEvent(List<Instance> eventsList) {
        try {
            if (eventsList == null)
                eventsList = appComponent.getDataManager().loadTasksForDate(new Date());
            long now = System.currentTimeMillis();
            String notificationTitle = "";
            String notificationContent = "";
            long nextRefreshTime = 0;
            if (eventsList != null && !eventsList.isEmpty()) {
                // Sorting comes before filtering, so the filtered list stays in start order and
                // index 0 is the earliest-starting instance that has not ended.
                List<Instance> filteredList = Stream.of(eventsList)
                        .sorted((lhs, rhs) -> compareByStartTime(lhs, rhs))
                        .filter(item -> isNotEnded(now, item))
                        .filter(it -> isNotDeleted(it))
                        .filter(instance -> isNotReminder(instance))
                        .toList();
                if (!filteredList.isEmpty()) {
                    Instance nextEvent = filteredList.get(0);
                    if (nextEvent != null) {
                        notificationTitle = nextEvent.getTitle();
                        notificationContent = DateFormatter.formatTimeRange(this, nextEvent.getStartTime(), nextEvent.getEndTime());
                        // Before the event starts, refresh a second after its start; once it is
                        // running, at its end.
                        if (now < nextEvent.getStartTime().getTime())
                            nextRefreshTime = nextEvent.getStartTime().getTime();
                        else
                            nextRefreshTime = nextEvent.getEndTime().getTime();
                        // For an event from 10:00 to 10:30, at 9:50 the target is 10:00:01. At
                        // 10:10 it is 10:30:01, which the clamp pulls back to 10:30:00, when
                        // isNotEnded drops the event.
                        nextRefreshTime += TimeUnit.SECONDS.toMillis(1);
                        // Kept in a field and used only as the upper bound for this refresh time.
                        scheduledEndTime = nextEvent.getEndTime().getTime();
                        if (nextRefreshTime > scheduledEndTime)
                            nextRefreshTime = scheduledEndTime;
                    }
                }
            }
            // Written before updatePersistentNotification, which reads title and content back
            // through the same PreferenceData constants instead of taking them as arguments.
            appComponent.getDataManager().putString(PreferenceData.PERSISTENT_NOTIFICATION_TITLE.toString(), notificationTitle);
            appComponent.getDataManager().putString(PreferenceData.PERSISTENT_NOTIFICATION_CONTENT.toString(), notificationContent);
            updatePersistentNotification();
            if (nextRefreshTime != 0) {
                Logger.forTag("persistentNotifctnTest").log("nextRefreshTime:" + DateFormatter.formatDateTime(nextRefreshTime));
                // The delay is measured from the now taken at the start, and each run schedules at
                // most one follow-up.
                AppUtils.runDelayed(appComponent.getExecutors(), nextRefreshTime - now, () -> refreshNotification());
            }
        } catch (Exception e) {
            Logger.forTag("persistentNotifctnTest").log(e.getMessage());
        }
    }

    /**
     * Public entry point that hands the list, or null to load today's tasks, to showNextEvent on
     * the background executor, off the caller's thread.
     */
    public void refreshNotificationFor(List<Instance> eventsList) {
        appComponent.getExecutors().background().execute(() -> showNextEvent(eventsList));
    }

    /**
     * Called on the background executor from startUserTracking. The threshold defaults to 1, so by
     * default any rise in the total triggers an alert. The service passes itself both as the owner
     * and as the Context used for notifications.
     */
    private void listenForUserCount() {
        try {
            final int alertMeWhenTotalUsersCountChangedBy = appComponent.getDataManager().getInt(PreferenceData.ALERT_ME_WHEN_TOTAL_USERS_COUNT_CHANGED_BY.toString(), 1);
            // The listener of an earlier start is replaced, so alerts are not repeated.
            if (userCountListener != null) FirebaseHelper.getUsersLastActiveRef().removeEventListener(userCountListener);
            userCountListener = FirebaseHelper.getUsersLastActiveRef().addValueEventListener(new UserCountListener(this, alertMeWhenTotalUsersCountChangedBy, this));
        } catch (Exception ignored) { }
    }

    /**
     * Writes the last-active mark, then schedules the next write three hours later, so the calls
     * form a chain. If the write throws, the scheduling step is skipped and that chain ends.
     */
    private void updateUsersLastActive() {
        try {
            Logger.forTag("updateUsersLastActive").log("updateUsersLastActiveTime: ");
            FirebaseHelper.updateUsersLastActive();
            scheduleUserActivityUpdate();
        } catch (Exception e) {
            Logger.forTag("updateUsersLastActive").log("Exception: " + e.getMessage());
        }
    }

    private void initDependencies() {
        // Builds a Dagger component from the application's appComponent and injects this service.
        // The application context must be a MyApplication, or the cast throws.
        DaggerServiceComponent.builder().appComponent(((MyApplication) getApplicationContext()).appComponent).serviceModule(new ServiceModule()).build().inject(this);
    }

    /**
     * Only admin users attach the user-count listener; for anyone else this call does nothing.
     */
    public void startUserTracking() {
        if(FirebaseHelper.isAdminUser())
            appComponent.getExecutors().background().execute(this::listenForUserCount);
    }

    /**
     * Posts the next updateUsersLastActive on the background executor, three hours converted to
     * milliseconds.
     */
    private void scheduleUserActivityUpdate() {
        try {
            appComponent.getExecutors().background().postDelayed(() -> updateUsersLastActive(),TimeUnit.HOURS.toMillis(3), TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            Logger.forTag("updateUsersLastActive").log("Exception: " + e.getMessage());
        }
    }

    /**
     * Works in a loop with scheduleDailyRefresh: this method waits 65 seconds, then
     * scheduleDailyRefresh updates the widgets and schedules this method again one day later.
     * Starting at time T, widgets update at T+65 s, then at T+1 day+130 s, so each cycle adds 65
     * s. The null check skips scheduling if injection has not happened.
     */
    private void scheduleMinuteRefresh() {
        if (appComponent != null) {
            appComponent.getExecutors().background().postDelayed(this::scheduleDailyRefresh, 65, TimeUnit.SECONDS);
        }
    }

    /**
     * The next cycle is scheduled before the widget update is dispatched, so widget work that
     * happens later on the main thread cannot keep the loop from continuing.
     */
    private void scheduleDailyRefresh() {
        try {
            AppUtils.runDelayed(appComponent.getExecutors(), TimeUnit.DAYS.toMillis(1), this::scheduleMinuteRefresh);
            if (getApplicationContext() != null)
                appComponent.getExecutors().mainThread().execute(this::updateWidget);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateWidget() {
        WidgetHelper.updateWidgets(this, appComponent);
    }

    /**
     * The period is (choice + 1) × 5 minutes, so choice 0 gives 5 minutes and choice 2 gives 15.
     * The first run is posted at once, not after one period.
     */
    private void schedulePeriodicLoop() {
        try {
            long refreshTime = (appComponent.getDataManager().getInt(PreferenceData.PRODUCTIVITY_SYNC_FREQUENCY_CHOICE.toString(), 0) + 1) * TimeUnit.MINUTES.toMillis(5);
            // A no-argument Handler binds to the current thread's looper. Called from
            // onStartCommand, that is the main thread. The loop of an earlier start is stopped.
            if (refreshHandler != null) refreshHandler.removeCallbacks(refreshRunnable);
            final Handler handler = refreshHandler = new Handler();
            // Stored in a field so a restart or onDestroy can remove it from the handler.
            refreshRunnable = () -> runDelayedRefresh(handler, refreshTime);
            handler.post(refreshRunnable);
        } catch (Exception ignored) {}
    }

    /**
     * Performs one tick: syncs productivity data, queues wake-lock arming on the background
     * executor, then reposts refreshRunnable after refreshTime. If a step before the repost
     * throws, the exception is swallowed and no repost happens until schedulePeriodicLoop runs
     * again.
     */
    private void runDelayedRefresh(Handler handler, long refreshTime) {
        try {
            AppUtils.syncProductivity(this, appComponent.getDataManager(), appComponent.getExecutors());
            // Today's instances and the alarms get their wake locks armed again at each refresh.
            appComponent.getExecutors().background().execute(() -> WakeLockHelper.armToday(this, appComponent.getDataManager()));
            handler.postDelayed(refreshRunnable, refreshTime);
        }catch (Exception ignored){}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The tear-down here undoes what onStartCommand set up. Each part is null-checked
            // because the service can be destroyed before a start completed.
            isRunning = false;
            Logger.forTag("serviceTest").log("KeepAliveService Destroyed");
            System.out.println("------------------KeepAliveService Destroyed-------------------");
            if (refreshHandler != null) refreshHandler.removeCallbacks(refreshRunnable);
            if (userCountListener != null) FirebaseHelper.getUsersLastActiveRef().removeEventListener(userCountListener);
            if (wakeLockReceiver != null) {
                LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(wakeLockReceiver);
            }
        }catch (Exception e){
            Logger.forTag("serviceTest").log("onDestroy : "+e.getMessage());
        }
    }

    /**
     * Can run several times on one instance, and each start replaces the receiver, loop and
     * listener that an earlier start set up. Exceptions are logged, and START_STICKY is still
     * returned, so the system recreates the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Logger.forTag("serviceTest").log("KeepAliveService Started");
            System.out.println("------------------Start KeepAliveService -------------------");
            isRunning = true;
            // Static handle through which other code can reach the running service.
            instance = this;
            // The receiver of an earlier start is replaced, not left registered.
            if (wakeLockReceiver != null) LocalBroadcastManager.getInstance(getApplication()).unregisterReceiver(wakeLockReceiver);
            wakeLockReceiver = new WakeLockReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BOOT_COMPLETED);
            filter.addAction("android.intent.action.QUICKBOOT_POWERON");
            // ACTION_LOCKED_BOOT_COMPLETED exists only from Android N, so older versions register
            // without it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                filter.addAction(Intent.ACTION_LOCKED_BOOT_COMPLETED);
            }
            LocalBroadcastManager.getInstance(getApplication()).registerReceiver(wakeLockReceiver, filter);
            // The periodic loop posts to the Handler of the calling thread. The notification
            // refresh, the three-hour activity chain, admin-only user tracking and the widget loop
            // are then queued on executors.
            schedulePeriodicLoop();
            refreshNotificationFor(null);
            scheduleUserActivityUpdate();
            startUserTracking();
            scheduleMinuteRefresh();
        }catch (Exception e){
            Logger.forTag("serviceTest").log("onStartCommand : "+e.getMessage());
        }
        return START_STICKY;
    }

    /**
     * Set in onStartCommand and cleared in onDestroy and onTaskRemoved, so other components can
     * check whether the service has started.
     */
    public static boolean isRunning = false;
    public static KeepAliveService instance;
    /**
     * End time of the event last chosen by showNextEvent.
     */
    private long scheduledEndTime = 0;

    /**
     * Disabled, or a null or empty stored title, cancels the notification. Otherwise the old
     * notification is cancelled and a new one is built with the stored title and content under the
     * same ID.
     */
    private void updatePersistentNotification() {
        boolean isEnabled = (Boolean) PreferenceData.PERSISTENT_NOTIFICATION.getOrDefault(this, Boolean.FALSE);
        Logger.forTag("persistentNotifctnTest").log("isEnabled:"+isEnabled);
        if (isEnabled) {
            String notificationTitle = (String) PreferenceData.PERSISTENT_NOTIFICATION_TITLE.get(this);
            Logger.forTag("persistentNotifctnTest").log("notificationTitle:"+notificationTitle);
            if (!TextUtils.isEmpty(notificationTitle)) {
                String notificationContent = (String) PreferenceData.PERSISTENT_NOTIFICATION_CONTENT.get(this);
                NotificationHelper.cancelNotification(KeepAliveService.this, PERSISTENT_NOTIFICATION_ID);
                NotificationHelper.showWithId(this, NotificationHelper.buildPersistentNotification(this, notificationTitle, notificationContent), PERSISTENT_NOTIFICATION_ID);
            } else
                NotificationHelper.cancelNotification(KeepAliveService.this, PERSISTENT_NOTIFICATION_ID);
        } else
            NotificationHelper.cancelNotification(KeepAliveService.this, PERSISTENT_NOTIFICATION_ID);
    }


    /**
     * The current loop task and the handler it runs on, kept so that a restart or onDestroy can
     * remove pending callbacks.
     */
    private Runnable refreshRunnable;
    private Handler refreshHandler;
    /**
     * The admin user-count listener, kept so it can be detached on restart or destroy.
     */
    private ValueEventListener userCountListener;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Only clears isRunning and logs; the loops, listener and receiver stay as they are.
        super.onTaskRemoved(rootIntent);
        try {
            isRunning = false;
            Logger.forTag("serviceTest").log("KeepAliveService Removed");
            System.out.println("------------------KeepAliveService REmoved-------------------");
        }catch (Exception e){
            Logger.forTag("serviceTest").log("onTaskRemoved : "+e.getMessage());
        }
    }
}
