package helpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import androidx.core.app.AlarmManagerCompat;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.schedule.data.ScheduleService;
import asd.myschedule.data.model.db.Alarm;
import asd.myschedule.data.model.db.WakeLock;
import asd.myschedule.data.model.db.newdb.Instance;
import asd.myschedule.utils.receiver.WakeLockReceiver;
import parser.RecurrenceParser;
import recurrence.RecurrenceExpander;
import utils.DateFormatter;
import utils.JsonUtils;

/**
 * Arms wake locks: an alarm at the wake lock's time hands it, as JSON in EXTRA_DATA, to
 * WakeLockReceiver. Each wake lock (its type and id) has one alarm, so arming it again replaces it.
 */
public class WakeLockHelper {
    /**
     * Arms the wake lock, or cancels its alarm when it is not enabled.
     */
    public static void arm(Context context, WakeLock wakeLock) {
        Intent intent = new Intent(context, WakeLockReceiver.class).setAction("asd.my.schedule.alarm.action")
                .putExtra("EXTRA_DATA", JsonUtils.toJson(wakeLock));
        PendingIntent pending = PendingIntent.getBroadcast(context, (wakeLock.getType() + wakeLock.getId()).hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (!wakeLock.isEnabled()) {
            alarms.cancel(pending);
            return;
        }
        // Counted on the clock that runs on while the device sleeps, from the time still to go.
        long delay = wakeLock.getTime().getTime() - System.currentTimeMillis();
        AlarmManagerCompat.setExactAndAllowWhileIdle(alarms, AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + delay, pending);
    }

    /**
     * The notification of each of today's events, tasks and reminders still to start (cancelled
     * once it is deleted or complete), and the next ring of each stored alarm.
     */
    public static void armToday(Context context, ScheduleService data) {
        long now = System.currentTimeMillis();
        for (Instance instance : (List<Instance>) data.loadTasksForDate(new Date(now))) {
            if (instance.getStartTime().getTime() <= now
                    || !Arrays.asList("Event", "Task", "Reminder").contains(instance.getType())) continue;
            arm(context, new WakeLock(instance.getId(), instance.getTitle(),
                    "wake_lock_type_" + instance.getType().toLowerCase(Locale.ROOT) + "_notification",
                    DateFormatter.formatTimeRange(context, instance.getStartTime(), instance.getEndTime()),
                    instance.getStartTime(), !instance.getDeleted() && !instance.getComplete()));
        }
        for (Alarm alarm : (List<Alarm>) data.loadAllAlarmsList()) {
            Long ring = nextRingTime(alarm, now);
            if (ring != null) alarm.setTime(new Date(ring));
            arm(context, new WakeLock(alarm.getId(), alarm.getName(), "wake_lock_type_alarm", JsonUtils.toJson(alarm),
                    alarm.getTime(), ring != null));
        }
    }

    /**
     * When the alarm rings next after now: today while still to come, else on the next day its
     * repeat rule gives; an alarm without repeat only at its own time. Null when it rings no more.
     */
    private static Long nextRingTime(Alarm alarm, long now) {
        if (!alarm.isEnabled() || alarm.getTime() == null) return null;
        long first = alarm.getTime().getTime();
        String rule = alarm.getRepeatRecurrenceString();
        if (rule == null || "RRULE:FREQ=NONE".equals(rule)) return first > now ? first : null;
        List<Long> rings = new RecurrenceExpander().expand(new RecurrenceParser().parse(rule), first, 4 * 366, now + 1, false);
        return rings.isEmpty() ? null : rings.get(0);
    }
}
