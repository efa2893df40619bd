package app.settings;

import android.content.Context;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import app.base.BaseViewModel;
import app.config.AppExecutors;
import app.schedule.data.ScheduleService;
import asd.myschedule.data.model.db.WakeLock;
import asd.myschedule.ui.common.preferences.data.PreferenceData;
import helpers.WakeLockHelper;
import utils.TimeUtils;

/**
 * The settings screen's view model: it arms the automatic backup for the chosen frequency and
 * time of day.
 */
public class SettingsViewModel extends BaseViewModel {
    private final Context context;

    public SettingsViewModel(ScheduleService dataManager, AppExecutors executors, Context context) {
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
     * Arms the auto-backup wake lock at the next backup time (the chosen time of day, else the wake
     * lock's own), or cancels it when backups are off.
     */
    private void scheduleBackup(int frequency, long timeOfDay) {
        WakeLock wakeLock = getDataManager().createAutoBackupWakeLock(frequency);
        long now = System.currentTimeMillis();
        long next = TimeUtils.alignTime(now, timeOfDay != 0 ? timeOfDay : wakeLock.getTime().getTime());
        if (next <= now) next += TimeUnit.DAYS.toMillis(1);
        wakeLock.setTime(new Date(next));
        WakeLockHelper.arm(context, wakeLock);
    }
}
