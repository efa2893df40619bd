package app.schedule.data;

import app.data.dao.ScheduleDao;

import androidx.fragment.app.Fragment;

import asd.myschedule.data.local.db.AppDatabase;
import asd.myschedule.data.model.db.WakeLock;
import asd.myschedule.data.model.db.newdb.Instance;
import asd.myschedule.data.model.others.social.ScheduleifySocial;

import settings.SettingsFragment;
import app.preferences.PreferenceStore;

import app.sync.FeedSource;

import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * Joins schedule storage, preferences and sync behind one type. The members below marked as
 * overrides repeat ScheduleDao signatures, so one implementation satisfies both.
 */
public interface ScheduleService extends ScheduleDao, PreferenceStore, FeedSource {
    List buildFragmentItems(Fragment fragment, boolean fixedTitle);

    List buildScheduleList(String scheduleType, List categories, SettingsFragment fragment, String backgroundImage);

    void saveEvents(List list);

    WakeLock createAutoBackupWakeLock(int frequency);

    /**
     * Declares IOException, so every caller must handle the failure case.
     */
    ScheduleifySocial getSocialAccount() throws IOException;

    @Override
    List loadAllSchedules();

    @Override
    List loadAllAlarmsList();

    /**
     * validEvent is a boxed Boolean, so callers may pass null.
     */
    List buildFilterItems(SettingsFragment fragment, List categories, Boolean validEvent);

    void saveNewTasks(List list);

    @Override
    void removeItems(List list);

    void removeInstances(List list);

    boolean hasScheduleOn(Date date, String title);

    int getProductivityPercentage();

    void removeReminders(List list);

    void saveInstances(List list);

    @Override
    AppDatabase getDatabase();

    boolean isSyncEnabled();

    /**
     * Every instance of one series, deleted ones included.
     */
    List<Instance> getInstancesByRefId(String refId);

    /**
     * Tasks without repeat, from days before today, neither done nor deleted.
     */
    List<Instance> getPendingInstances();

    /**
     * Whether the device calendars may be read.
     */
    boolean hasCalendarAccess();

    /**
     * Moves one occurrence of a repeating series to the next day, leaving its day taken.
     */
    void postponeInstance(Instance instance);

    void saveTaskSettings(List list);
}
