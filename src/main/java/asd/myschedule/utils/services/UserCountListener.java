/*
 * Acts as a Firebase listener that recomputes usage statistics each time the map of users'
 * last-active values changes, and stores them through the service's data manager. The total is the
 * number of entries. A notification is raised when the total has grown by at least the threshold
 * since the last alerted count. Counts for today, for yesterday and for rolling windows from 24
 * hours to 365 days are stored as preferences. KeepAliveService creates it with itself as both
 * service and context, and detaches it on restart or destroy.
 */
package asd.myschedule.utils.services;

import helpers.NotificationHelper;
import utils.DateFormatter;
import utils.TimeUtils;

import android.content.Context;

import asd.myschedule.ui.common.preferences.data.PreferenceData;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.annimon.stream.Stream;

class UserCountListener implements ValueEventListener {
    /**
     * Only its appComponent is used, to reach the data manager, so injection must have happened
     * before the first callback.
     */
    final KeepAliveService service;
    /**
     * Minimum rise in total users, counted from the last alerted total, that triggers a
     * notification.
     */
    final int alertThreshold;
    final Context context;

    UserCountListener(KeepAliveService service, int alertThreshold, Context context) {
        this.service = service;
        this.alertThreshold = alertThreshold;
        this.context = context;
    }

    /**
     * Each isActiveWithin helper keeps entries whose Long millisecond value is strictly after now
     * minus the window. The windows are therefore rolling periods ending now, not calendar days,
     * and a month counts as 30 days.
     */
    private static boolean isActiveWithin15Days(long now, Map.Entry entry) {
        return ((long) entry.getValue()) > (now - TimeUnit.DAYS.toMillis(15));
    }

    private static boolean isActiveWithin30Days(long now, Map.Entry entry) {
        return ((long) entry.getValue()) > (now - TimeUnit.DAYS.toMillis(30));
    }

    /**
     * The today count uses inclusive bounds on both ends, from the start of today up to one day
     * later.
     */
    private static boolean isActiveToday(Map.Entry entry) {
        return ((long) entry.getValue()) >= TimeUtils.getStartOfDay(new Date()).getTime();
    }

    private static boolean isBeforeTomorrow(Map.Entry entry) {
        return ((long) entry.getValue()) <= TimeUtils.getStartOfDay(new Date()).getTime() + TimeUnit.DAYS.toMillis(1);
    }

    private static boolean isActiveWithin60Days(long now, Map.Entry entry) {
        return ((long) entry.getValue()) > (now - TimeUnit.DAYS.toMillis(60));
    }

    private static boolean isActiveWithin90Days(long now, Map.Entry entry) {
        return ((long) entry.getValue()) > (now - TimeUnit.DAYS.toMillis(90));
    }

    private static boolean isActiveWithin180Days(long now, Map.Entry entry) {
        return ((long) entry.getValue()) > (now - TimeUnit.DAYS.toMillis(180));
    }

    private static boolean isActiveWithin365Days(long now, Map.Entry entry) {
        return ((long) entry.getValue()) > (now - TimeUnit.DAYS.toMillis(365));
    }

    /**
     * The yesterday count uses the same inclusive pair of bounds, spanning from yesterdayStart to
     * exactly one day after it.
     */
    private static boolean isAtOrAfter(long yesterdayStart, Map.Entry entry) {
        return ((long) entry.getValue()) >= yesterdayStart;
    }

    private static boolean isWithinDayAfter(long yesterdayStart, Map.Entry entry) {
        return ((long) entry.getValue()) <= yesterdayStart + TimeUnit.DAYS.toMillis(1);
    }

    private static boolean isActiveWithin24Hours(long now, Map.Entry entry) {
        return ((long) entry.getValue()) > (now - TimeUnit.HOURS.toMillis(24));
    }

    private static boolean isActiveWithin3Days(long now, Map.Entry entry) {
        return ((long) entry.getValue()) > (now - TimeUnit.DAYS.toMillis(3));
    }

    private static boolean isActiveWithin5Days(long now, Map.Entry entry) {
        return ((long) entry.getValue()) > (now - TimeUnit.DAYS.toMillis(5));
    }

    private static boolean isActiveWithin7Days(long now, Map.Entry entry) {
        return ((long) entry.getValue()) > (now - TimeUnit.DAYS.toMillis(7));
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // The unchecked cast expects a map of keys to Long values, and every filter below unboxes
        // those values.
        Map<String, Long> usersLastActiveMap = (Map<String, Long>) dataSnapshot.getValue();
        long now = System.currentTimeMillis();
        int totalUsers = Stream.of(usersLastActiveMap).toList().size();

        service.appComponent.getDataManager().putInt(PreferenceData.TOTAL_USERS.toString(), totalUsers);

        // PREV_TOTAL_USERS changes only when an alert fires, so small rises add up. With threshold
        // 5 and a previous total of 100, a total of 103 gives diff 3 and no alert. A later total
        // of 105 gives diff 5, an alert, and 105 becomes the new baseline. A shrinking total never
        // alerts, and with no stored baseline the default 0 makes the first diff equal the whole
        // total.
        int prevTotalUsers = service.appComponent.getDataManager().getInt(PreferenceData.PREV_TOTAL_USERS.toString(), 0);
        int diff = totalUsers - prevTotalUsers;
        if(alertThreshold <= diff){
            NotificationHelper.show(context,NotificationHelper.buildNotification(context,"Total User Install Increased 👏","Total user install increase by "+diff+" and total user install count is "+totalUsers+"."));
            service.appComponent.getDataManager().putInt(PreferenceData.PREV_TOTAL_USERS.toString(),totalUsers);
        }

        // Stored as text, made of the formatted date, then " : ", then the count.
        service.appComponent.getDataManager().putString(PreferenceData.USERS_ACTIVE_TODAY.toString(), DateFormatter.format(new Date(), "dd MMM, yyyy") + " : " + Stream.of(usersLastActiveMap).filter(entry -> isActiveToday(entry)).filter(entry -> isBeforeTomorrow(entry)).toList().size());

        // Start of the day that contains the moment 24 hours ago, used both as the label and as
        // the lower bound of the yesterday count.
        long yesterdayStart = TimeUtils.getStartOfDay(new Date((now - TimeUnit.DAYS.toMillis(1)))).getTime();
        service.appComponent.getDataManager().putString(PreferenceData.USERS_ACTIVE_YESTERDAY.toString(),DateFormatter.format(new Date(yesterdayStart), "dd MMM, yyyy") + " : " + Stream.of(usersLastActiveMap).filter(entry -> isAtOrAfter(yesterdayStart, entry)).filter(entry -> isWithinDayAfter(yesterdayStart, entry)).toList().size());

        // Each window makes its own pass over the same map, and all of them share the single now
        // taken at the start.
        service.appComponent.getDataManager().putInt(PreferenceData.USERS_ACTIVE_IN_LAST_24_HOURS.toString(), Stream.of(usersLastActiveMap).filter(entry -> isActiveWithin24Hours(now, entry)).toList().size());

        service.appComponent.getDataManager().putInt(PreferenceData.USERS_ACTIVE_IN_LAST_3_DAYS.toString(), Stream.of(usersLastActiveMap).filter(entry -> isActiveWithin3Days(now, entry)).toList().size());

        service.appComponent.getDataManager().putInt(PreferenceData.USERS_ACTIVE_IN_LAST_5_DAYS.toString(), Stream.of(usersLastActiveMap).filter(entry -> isActiveWithin5Days(now, entry)).toList().size());

        service.appComponent.getDataManager().putInt(PreferenceData.USERS_ACTIVE_IN_LAST_7_DAYS.toString(), Stream.of(usersLastActiveMap).filter(entry -> isActiveWithin7Days(now, entry)).toList().size());

        service.appComponent.getDataManager().putInt(PreferenceData.USERS_ACTIVE_IN_LAST_15_DAYS.toString(), Stream.of(usersLastActiveMap).filter(entry -> isActiveWithin15Days(now, entry)).toList().size());

        service.appComponent.getDataManager().putInt(PreferenceData.USERS_ACTIVE_IN_LAST_1_MONTH.toString(), Stream.of(usersLastActiveMap).filter(entry -> isActiveWithin30Days(now, entry)).toList().size());

        service.appComponent.getDataManager().putInt(PreferenceData.USERS_ACTIVE_IN_LAST_2_MONTH.toString(), Stream.of(usersLastActiveMap).filter(entry -> isActiveWithin60Days(now, entry)).toList().size());

        service.appComponent.getDataManager().putInt(PreferenceData.USERS_ACTIVE_IN_LAST_3_MONTH.toString(), Stream.of(usersLastActiveMap).filter(entry -> isActiveWithin90Days(now, entry)).toList().size());

        service.appComponent.getDataManager().putInt(PreferenceData.USERS_ACTIVE_IN_LAST_6_MONTH.toString(), Stream.of(usersLastActiveMap).filter(entry -> isActiveWithin180Days(now, entry)).toList().size());

        service.appComponent.getDataManager().putInt(PreferenceData.USERS_ACTIVE_IN_LAST_1_YEAR.toString(), Stream.of(usersLastActiveMap).filter(entry -> isActiveWithin365Days(now, entry)).toList().size());
    }

    @Override
    public void onCancelled(DatabaseError error) {

    }
}
