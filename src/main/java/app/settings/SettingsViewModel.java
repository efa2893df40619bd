package app.settings;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import app.base.CalendarReader;
import app.config.AppSettings;
import app.schedule.data.ScheduleService;
import asd.myschedule.data.model.db.WakeLock;
import asd.myschedule.ui.common.preferences.data.PreferenceData;
import asd.myschedule.utils.receiver.WakeLockReceiver;
import utils.JsonUtils;
import utils.TimeUtils;

/**
 * The settings screen's view model: it arms the automatic backup for the chosen frequency and
 * time of day.
 */
public class SettingsViewModel extends CalendarReader {
    private final Context context;

    public SettingsViewModel(ScheduleService dataManager, AppSettings executors, Context context) {
        super(dataManager, executors);
        this.context = context;
    }

    public void setBackupFrequency(Integer frequency) {
        scheduleBackup(frequency, (long) PreferenceData.AUTO_BACKUP_TIME.get(context));
    }

    public void setBackupTime(Long time) {
        scheduleBackup((int) PreferenceData.AUTO_BACKUP_FREQUENCY.get(context), time);
    }

    /**
     * Sets the alarm that hands the auto-backup wake lock to the receiver at the next backup time
     * (the chosen time of day, else the wake lock's own), or cancels it when backups are off.
     */
    private void scheduleBackup(int frequency, long timeOfDay) {
        WakeLock wakeLock = getDataManager().findWakeLockById(frequency);
        long now = System.currentTimeMillis();
        long next = TimeUtils.alignTime(now, timeOfDay != 0 ? timeOfDay : wakeLock.getTime().getTime());
        if (next <= now) next += TimeUnit.DAYS.toMillis(1);
        wakeLock.setTime(new Date(next));
        Intent intent = new Intent(context, WakeLockReceiver.class).setAction("asd.my.schedule.alarm.action")
                .putExtra("EXTRA_DATA", JsonUtils.toJson(wakeLock));
        PendingIntent pending = PendingIntent.getBroadcast(context, wakeLock.getId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (wakeLock.isEnabled()) alarms.set(AlarmManager.RTC_WAKEUP, next, pending);
        else alarms.cancel(pending);
    }
}
