/*
 * Gives the app one ScheduleService object that forwards entity storage calls to a ScheduleDao,
 * setting reads and writes to a PreferenceStore, and feed loading to a MediumSource, each held in
 * a final field set once by the constructor. On top of the DAO it computes derived results: a
 * productivity percentage, overdue one-off tasks and instances sharing a reference id. It also
 * postpones an instance by a day. It assembles lists of PreferenceItem rows for settings screens,
 * each bound to a PreferenceData key. Action rows open dialogs through the SettingsFragment, and
 * their summaries are read from the stored values when the list is built.
 */
package app.schedule.data;

import dialogs.DialogFactory;

import preferenceitems.ActionPreferenceItem;
import preferenceitems.ChoicePreferenceItem;
import preferenceitems.ColorPreferenceItem;
import preferenceitems.DatePreferenceItem;
import preferenceitems.DurationPreferenceItem;
import preferenceitems.HeaderPreferenceItem;
import preferenceitems.IntegerPreferenceItem;
import preferenceitems.ItemsPreferenceItem;
import preferenceitems.ListPreferenceItem;
import preferenceitems.LongPreferenceItem;
import preferenceitems.SwitchPreferenceItem;
import preferenceitems.TextPreferenceItem;
import preferenceitems.TimePreferenceItem;

import base.PreferenceItem;

import utils.AppUtils;
import utils.DateFormatter;
import utils.JsonUtils;
import utils.TimeUtils;

import app.data.dao.ScheduleDao;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;

import asd.myschedule.R;
import asd.myschedule.data.local.db.AppDatabase;
import asd.myschedule.data.model.db.Alarm;
import asd.myschedule.data.model.db.Category;
import asd.myschedule.data.model.db.OldTask;
import asd.myschedule.data.model.db.Schedule;
import asd.myschedule.data.model.db.TaskSetting;
import asd.myschedule.data.model.db.WakeLock;
import asd.myschedule.data.model.db.newdb.Event;
import asd.myschedule.data.model.db.newdb.EventTemplate;
import asd.myschedule.data.model.db.newdb.Instance;
import asd.myschedule.data.model.db.newdb.NewTask;
import asd.myschedule.data.model.db.newdb.Reminder;
import asd.myschedule.data.model.db.newdb.ReminderTemplate;
import asd.myschedule.data.model.db.newdb.TaskTemplate;
import asd.myschedule.data.model.others.medium.Item;
import asd.myschedule.data.model.others.medium.MediumFeed;
import asd.myschedule.data.model.others.social.ScheduleifySocial;
import asd.myschedule.data.model.others.social.SocialItem;
import asd.myschedule.ui.common.preferences.data.PreferenceData;

import app.preferences.PreferenceStore;

import com.google.android.material.snackbar.Snackbar;

import medium.MediumSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import com.annimon.stream.Stream;

import pickers.BackgroundImagePreferenceItem;
import pickers.CategoryPreferenceItem;
import pickers.RecurrencePreferenceItem;
import pickers.StringPreferenceItem;

import app.reactive.Observer;

import app.streams.DateObserver;

import logging.Logger;

import settings.SettingsFragment;

import sync.SyncChecker;

import static asd.myschedule.ui.common.preferences.data.PreferenceData.*;

/**
 * Keeps no mutable fields of its own. The only setting it writes without a caller naming the key
 * is the productivity start date, which getProductivityPercentage stores when none is present.
 */
public class ScheduleDataFacade implements ScheduleService {
    /**
     * Used to read the bundled social JSON asset and to check the calendar permission. The
     * settings builders use the fragment's context instead.
     */
    private final Context context;
    /**
     * Target of all entity reads and writes, including those made by the loops and in-memory
     * filters further down.
     */
    private final ScheduleDao database;
    /**
     * Backs the typed get and put methods, the observe*Preference LiveData and the named event and
     * flag settings. getProductivityPercentage also keeps its start date here.
     */
    private final PreferenceStore preferences;
    /**
     * Source of the feed Callable. getFeedReader hands it out as is, and getSocialAccount invokes
     * it synchronously.
     */
    private final MediumSource mediumSource;

    /**
     * Only stores its four collaborators. Nothing is loaded or checked here, so a null argument
     * only shows up at the first call that uses it.
     */
    public ScheduleDataFacade(Context context, ScheduleDao scheduleDao, PreferenceStore preferenceStore, MediumSource medium) {
        this.context = context;
        this.database = scheduleDao;
        this.preferences = preferenceStore;
        this.mediumSource = medium;
    }

    @Override
    public AppDatabase getDatabase() {
        return database.getDatabase();
    }

    @Override
    public LiveData<List> observeDateRange(Date date){
        return database.observeDateRange(date);
    }

    @Override
    public Observer createTaskObserver() {
        return database.createTaskObserver();
    }

    @Override
    public DateObserver createDateObserver(Date date){
        return database.createDateObserver(date);
    }

    @Override
    public LiveData observeDate(Date date) {
        return database.observeDate(date);
    }

    @Override
    public DateObserver createDateQueryObserver(Date date, String category){
        return database.createDateQueryObserver(date, category);
    }

    @Override
    public LiveData observeAllTasks(){
        return database.observeAllTasks();
    }
    @Override
    public void updateInstance(Instance instance){
        database.updateInstance(instance);
    }

    @Override
    public void insertInstance(Instance task){
        database.insertInstance(task);
    }

    @Override
    public void deleteInstance(Instance task){
        database.deleteInstance(task);
    }

    /**
     * Bulk delete in a single DAO call, unlike removeInstances further down, which deletes one
     * element per call.
     */
    @Override
    public void deleteInstances(List task){
        database.deleteInstances(task);
    }

    @Override
    public List findEntriesByName(String s){
        return database.findEntriesByName(s);
    }

    @Override
    public Observer createScheduleObserver(Schedule s) {
        return database.createScheduleObserver(s);
    }
    @Override
    public void insertCategory(Category category){
        database.insertCategory(category);
    }

    @Override
    public void deleteCategory(Category category){
        database.deleteCategory(category);
    }

    @Override
    public void deleteReminder(Reminder r){
        database.deleteReminder(r);
    }

    @Override
    public void insertReminder(Reminder r){
        database.insertReminder(r);
    }

    @Override
    public void deleteTaskSetting(TaskSetting s){
        database.deleteTaskSetting(s);
    }
    @Override
    public void updateTaskSetting(TaskSetting s){
        database.updateTaskSetting(s);
    }

    @Override
    public void deleteEvent(Event s){
        database.deleteEvent(s);
    }

    @Override
    public void updateEvent(Event s){
        database.updateEvent(s);
    }

    @Override
    public void deleteReminders(List s){
        database.deleteReminders(s);
    }

    @Override
    public void removeItems(List s){
        database.removeItems(s);
    }

    @Override
    public void updateNewTask(NewTask s){
        database.updateNewTask(s);
    }

    @Override
    public void insertNewTask(NewTask s){
        database.insertNewTask(s);
    }

    // Compares the time of completed instances with the productive hours available since the start date
    @Override
    public int getProductivityPercentage(){
        int scheduleCount = 0;
        try {
            // 0 doubles as "not set yet": with the 0L default, the first call ever falls into the
            // branch below.
            long startDate = preferences.getLong(START_DATE_FOR_PRODUCTIVITY.toString(), 0L);

            // First call: the period starts at today's midnight, and that value is persisted so
            // later calls measure from the same day.
            if (startDate == 0) {
                Calendar start = Calendar.getInstance();
                startDate = TimeUtils.startOfDay(start);
                preferences.putLong(START_DATE_FOR_PRODUCTIVITY.toString(), startDate);
            }

            Calendar start = Calendar.getInstance();
            start.setTimeInMillis(startDate);

            // The end is the current moment, not the end of today.
            Calendar end = Calendar.getInstance();

            // Normalized again because the same key can also be written through putLong with a
            // value that is not midnight.
            startDate = TimeUtils.startOfDay(start);
            long endDate = end.getTimeInMillis();

            // Gathers instances day by day from the start midnight up to now; see
            // getInstancesBetween.
            List<Instance> instances = getInstancesBetween(new Date(startDate), new Date(endDate));

            // Only instances that are completed and not deleted count. Each contributes end minus
            // start in milliseconds.
            long totalTimeSpent = Stream.of(instances)
                    .filter(instance -> isNotDeleted(instance))
                    .filter(Instance::getComplete)
                    .mapToLong(instance -> getInstanceDuration(instance))
                    .sum();

            // Daily productive time in milliseconds, 8 hours (28,800,000 ms) when the key is
            // unset.
            long totalProductiveHours = preferences.getLong(DAILY_PRODUCTIVE_HOURS.toString(), TimeUnit.HOURS.toMillis(8));

            long totalDuration = endDate - startDate;
            // Whole days elapsed, truncated. With the start at midnight two days ago and now at
            // 10:00, the span is 58 hours, which gives 2.
            int totalDays = (int) TimeUnit.MILLISECONDS.toDays(totalDuration);

            // The +1 counts the current partial day in full. In the example, 3 days of 8 hours
            // gives 24 hours available, so 6 hours of completed work passes 6 of 24 to
            // calculatePercentage. On the first day totalDays is 0 and the divisor is one day's
            // hours.
            long totalAvailableHours = (totalDays + 1) * totalProductiveHours;

            scheduleCount = AppUtils.calculatePercentage(totalTimeSpent, totalAvailableHours);
        }catch (Exception e){
            Logger.forTag("testDagger").log("error: "+e.getMessage());
        }
        return  scheduleCount;
    }

    /**
     * Returns an empty list unless end is strictly after start. Otherwise it calls
     * loadTasksForDate once per day, starting at start and stepping one calendar day while the
     * date is before end. From Monday midnight to Wednesday 10:00 that loads Monday, Tuesday and
     * Wednesday. Stepping the Calendar by DAY_OF_MONTH keeps the same wall-clock time across
     * daylight-saving changes, which adding fixed 24-hour blocks would not.
     */
    private List<Instance> getInstancesBetween(Date start, Date end){
        List<Instance> schedules = new ArrayList<>();
        if(end.after(start)){
            Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTimeInMillis(start.getTime());
            // A separate Date is mutated in place, so the caller's start object is left unchanged.
            Date date = new Date(start.getTime());
            while (date.before(end)){
                List<Instance>tasks = loadTasksForDate(date);
                schedules.addAll(tasks);
                startCalendar.add(Calendar.DAY_OF_MONTH, 1);
                date.setTime(startCalendar.getTimeInMillis());
            }
        }
        return schedules;
    }

    /**
     * Also the per-day source for getInstancesBetween, so whatever the DAO returns for a date is
     * exactly what the productivity figure counts.
     */
    @Override
    public List loadTasksForDate(Date date) {
        return database.loadTasksForDate(date);
    }
    /**
     * True when the DAO returns at least one task for that date and name; an empty result means
     * false.
     */
    @Override
    public boolean hasScheduleOn(Date date, String instanceName) {
        return !findTasksForDateAndName(date, instanceName).isEmpty();
    }


    @Override
    public List findTasksForDateAndName(Date date, String instanceName) {
        return database.findTasksForDateAndName(date, instanceName);
    }
    @Override
    public LiveData observeAllAlarms() {
        return database.observeAllAlarms();
    }
    @Override
    public LiveData observeCategory(String category) {
        return database.observeCategory(category);
    }

    @Override
    public LiveData observeAllSchedules(){
        return database.observeAllSchedules();
    }

    @Override
    public LiveData observeAllCategories(){
        return database.observeAllCategories();
    }

    @Override
    public LiveData observeAllReminders(){
        return database.observeAllReminders();
    }

    @Override
    public LiveData observeAllTaskSettings(){
        return database.observeAllTaskSettings();
    }

    @Override
    public LiveData observeAllWakeLocks() {
        return database.observeAllWakeLocks();
    }

    /**
     * Clears the DAO's data only. clear() further down clears the preference store, and neither
     * calls the other.
     */
    @Override
    public void clearAll() {
        database.clearAll();
    }

    @Override
    public void renameSchedule(String oldName, String newName) {
        database.renameSchedule(oldName, newName);
    }

    @Override
    public List loadAllNewTasks() {
        return database.loadAllNewTasks();
    }

    @Override
    public List loadAllTaskSettings() {
        return database.loadAllTaskSettings();
    }

    @Override
    public List loadAllAlarmsList() {
        return database.loadAllAlarmsList();
    }

    @Override
    public List loadAllOldTasks() {
        return database.loadAllOldTasks();
    }

    @Override
    public List loadAllReminderList() {
        return database.loadAllReminderList();
    }

    @Override
    public OldTask findOldTaskByName(String name) {
        return database.findOldTaskByName(name);
    }

    @Override
    public OldTask findOldTaskById(int id) {
        return database.findOldTaskById(id);
    }

    @Override
    public List loadAllWakeLocks() {
        return database.loadAllWakeLocks();
    }

    @Override
    public List loadAllReminders() {
        return database.loadAllReminders();
    }

    /**
     * Nothing is read from the DAO: the same entry with id 1 is built on every call. frequency only
     * feeds the flag, together with the current sync setting.
     */
    @Override
    public WakeLock createAutoBackupWakeLock(int frequency) {
        Date date = new Date(TimeUtils.alignTime(new Date().getTime(), 1602700200000L));

        return new WakeLock(1,
                "Auto Backup",
                "wake_lock_type_perform_auto_backup",
                "This trigger takes daily backup automatically.",
                date,
                AppUtils.getWakeLockFlag(frequency, isSyncEnabled()));
    }

    /**
     * Updates rather than inserts each event, one DAO call per element. The raw list is cast
     * unchecked, so a non-Event element throws ClassCastException when reached, after the earlier
     * elements were already written.
     */
    @Override
    public void saveEvents(List events) {
        for (Event event : (List<Event>) events) {
            database.updateEvent(event);
        }
    }

    /**
     * Read from the static SyncChecker on each call rather than from the preference store.
     * createAutoBackupWakeLock uses it to build its flag.
     */
    @Override
    public boolean isSyncEnabled() {
        return SyncChecker.isEnabled();
    }

    /**
     * Inserts each task with its own DAO call; an empty list does nothing.
     */
    @Override
    public void saveNewTasks(List tasks) {
        for (NewTask task : (List<NewTask>) tasks) {
            database.insertNewTask(task);
        }
    }

    /**
     * Goes through this class's insertInstance, which forwards to the DAO, so the effect matches
     * calling database.insertInstance for each element.
     */
    @Override
    public void saveInstances(List instances) {
        for (Instance instance : (List<Instance>) instances) {
            insertInstance(instance);
        }
    }

    /**
     * Deletes one instance per DAO call, unlike deleteInstances, which hands the whole list over
     * at once.
     */
    @Override
    public void removeInstances(List instances) {
        for(Instance instance : (List<Instance>) instances){
            database.deleteInstance(instance);
        }
    }

    /**
     * One DAO delete per reminder, in list order; deleteReminders passes the whole list in one
     * call instead.
     */
    @Override
    public void removeReminders(List reminders) {
        for(Reminder reminder : (List<Reminder>) reminders){
            database.deleteReminder(reminder);
        }
    }

    @Override
    public Alarm findAlarm(List alarms, Date date, int maxHour) {
        return database.findAlarm(alarms, date, maxHour);
    }

    @Override
    public long insertAlarm(Alarm alarm) {
        return database.insertAlarm(alarm);
    }

    @Override
    public void deleteAlarm(Alarm alarm) {
        database.deleteAlarm(alarm);
    }

    @Override
    public long insertWakeLock(WakeLock wakeLock) {
        return database.insertWakeLock(wakeLock);
    }

    @Override
    public List findCategoriesByName(String name) {
        return database.findCategoriesByName(name);
    }

    @Override
    public List findTasksByName(String name) {
        return database.findTasksByName(name);
    }

    @Override
    public List findTaskSettingsByName(String name) {
        return database.findTaskSettingsByName(name);
    }

    @Override
    public TaskSetting findTaskSettingForDate(Date date) {
        return database.findTaskSettingForDate(date);
    }

    @Override
    public TaskSetting findTaskSettingForDates(List names, Date date) {
        return database.findTaskSettingForDates(names, date);
    }

    @Override
    public boolean isBootConfigComplete() {
        return preferences.isBootConfigComplete();
    }

    @Override
    public void setBootConfigComplete(boolean flag) {
        preferences.setBootConfigComplete(flag);
    }

    @Override
    public boolean isRestoreBackup() {
        return preferences.isRestoreBackup();
    }

    @Override
    public void clear() {
        preferences.clear();
    }

    @Override
    public void setBackupRestoreSkipped(boolean flag) {
        preferences.setBackupRestoreSkipped(flag);
    }

    /**
     * Returns the Callable without invoking it; getSocialAccount is the method here that actually
     * runs it.
     */
    @Override
    public Callable<MediumFeed> getFeedReader() {
        return mediumSource.getFeedReader();
    }

    // Medium posts are appended only when the feed can be loaded
    @Override
    public ScheduleifySocial getSocialAccount() throws IOException {
        // The base entries come from the bundled jsons/social.json asset. Feed posts are appended
        // to the list returned by getSocialItems, so that list has to accept additions.
        ScheduleifySocial social = (ScheduleifySocial) JsonUtils.fromJson(AppUtils.readAssetFile(context, "jsons/social.json"), ScheduleifySocial.class);
        try {
            // The Callable runs on the calling thread, so this method blocks until the feed
            // returns or fails.
            MediumFeed feed = mediumSource.getFeedReader().call();
            social.getSocialItems().addAll(Stream.of(feed.getItems()).map(item -> toSocialItem(feed, item)).toList());
        } catch (Exception e) {
            // Any failure, including a null feed or a refused addAll, leaves social holding only
            // the asset entries.
            e.printStackTrace();
        }
        return social;
    }

    @Override
    public void insertEventTemplate(EventTemplate eventTemplate) {
        database.insertEventTemplate(eventTemplate);
    }
    @Override
    public void insertTaskTemplate(TaskTemplate taskTemplate) {
        database.insertTaskTemplate(taskTemplate);
    }
    @Override
    public void insertReminderTemplate(ReminderTemplate reminder) {
        database.insertReminderTemplate(reminder);
    }
    @Override
    public void updateEventTemplate(EventTemplate eventTemplate) {
        database.updateEventTemplate(eventTemplate);
    }
    @Override
    public void updateTaskTemplate(TaskTemplate taskTemplate) {
        database.updateTaskTemplate(taskTemplate);
    }
    @Override
    public void updateReminderTemplate(ReminderTemplate reminder) {
        database.updateReminderTemplate(reminder);
    }

    /**
     * Keys are plain strings here. The settings builders below work with PreferenceData constants,
     * which the productivity code turns into keys with toString().
     */
    @Override
    public Integer getInt(String name, Integer defaultValue) {
        return preferences.getInt(name, defaultValue);
    }

    @Override
    public Long getLong(String name, Long defaultValue) {
        return preferences.getLong(name, defaultValue);
    }

    @Override
    public String getString(String name, String defaultValue) {
        return preferences.getString(name, defaultValue);
    }

    @Override
    public Boolean getBoolean(String name, Boolean defaultValue) {
        return preferences.getBoolean(name, defaultValue);
    }



    @Override
    public void putInt(String key, Integer value) {
        preferences.putInt(key, value);
    }

    @Override
    public void putLong(String key, Long value) {
        preferences.putLong(key, value);
    }

    @Override
    public void putString(String key, String value) {
        preferences.putString(key, value);
    }

    @Override
    public void putBoolean(String key, Boolean value) {
        preferences.putBoolean(key, value);
    }

    @Override
    public List loadAllEvents() {
        return database.loadAllEvents();
    }

    @Override
    public List loadAllCategories() {
        return database.loadAllCategories();
    }

    @Override
    public List findSchedulesByName(String name) {
        return database.findSchedulesByName(name);
    }

    @Override
    public List loadAllTaskTemplates() {
        return database.loadAllTaskTemplates();
    }
    @Override
    public List loadAllEventTemplates() {
        return database.loadAllEventTemplates();
    }

    @Override
    public List loadAllInstances() {
        return database.loadAllInstances();
    }

    @Override
    public List loadAllSchedules() {
        return database.loadAllSchedules();
    }

    @Override
    public LiveData observeIntPreference(String key, Integer defaultValue) {
        return preferences.observeIntPreference(key, defaultValue);
    }

    @Override
    public LiveData observeLongPreference(String key, Long defaultValue) {
        return preferences.observeLongPreference(key, defaultValue);
    }

    @Override
    public LiveData observeStringPreference(String key, String defaultValue) {
        return preferences.observeStringPreference(key, defaultValue);
    }

    @Override
    public LiveData observeFloatPreference(String key, Float defaultValue) {
        return preferences.observeFloatPreference(key, defaultValue);
    }

    @Override
    public LiveData observeBooleanPreference(String key, Boolean defaultValue) {
        return preferences.observeBooleanPreference(key, defaultValue);
    }

    @Override
    public String getLastChangeLogShownVersion() {
        return preferences.getLastChangeLogShownVersion();
    }

    @Override
    public void setLastChangeLogShownVersion(String lastChangeLogShownVersion) {
        preferences.setLastChangeLogShownVersion(lastChangeLogShownVersion);
    }

    @Override
    public boolean isScheduleIfPreferredTimeNotAvailable() {
        return preferences.isScheduleIfPreferredTimeNotAvailable();
    }

    @Override
    public void setScheduleIfPreferredTimeNotAvailable(boolean isSchedule) {
        preferences.setScheduleIfPreferredTimeNotAvailable(isSchedule);
    }

    @Override
    public boolean isCanResume() {
        return preferences.isCanResume();
    }

    @Override
    public void setCanResume(boolean canResume) {
        preferences.setCanResume(canResume);
    }

    /**
     * The setEvent* and getEvent* pairs keep event fields in the preference store rather than in
     * the database. Nothing here validates them or ties them to DAO rows.
     */
    @Override
    public void setEventStartTime(Long value) {
        preferences.setEventStartTime(value);
    }

    @Override
    public void setEventStartDate(Long value) {
        preferences.setEventStartDate(value);
    }

    @Override
    public void setEventEndTime(Long value) {
        preferences.setEventEndTime(value);
    }

    @Override
    public void setEventPriority(int value) {
        preferences.setEventPriority(value);
    }

    @Override
    public void setEventRecurrenceString(String recurrence) {
        preferences.setEventRecurrenceString(recurrence);
    }

    @Override
    public void setEventNote(String note) {
        preferences.setEventNote(note);
    }

    @Override
    public void setEventCategory(String category) {
        preferences.setEventCategory(category);
    }

    @Override
    public void setEventSubCategory(String subcategory) {
        preferences.setEventSubCategory(subcategory);
    }

    @Override
    public void setEventStartTimePreferences(Long startTimePreferences) {
        preferences.setEventStartTimePreferences(startTimePreferences);
    }

    @Override
    public void setEventEndTimePreferences(Long endTimePreferences) {
        preferences.setEventEndTimePreferences(endTimePreferences);
    }

    @Override
    public void setEventMarkAsComplete(boolean check) {
        preferences.setEventMarkAsComplete(check);
    }

    @Override
    public void setEventBackgroundImage(String backgroundImage) {
        preferences.setEventBackgroundImage(backgroundImage);
    }

    @Override
    public void setEventTitle(String title) {
        preferences.setEventTitle(title);
    }

    @Override
    public void setDayEnd(long value) {
        preferences.setDayEnd(value);
    }

    @Override
    public void setEventDuration(long value) {
        preferences.setEventDuration(value);
    }

    @Override
    public String getEventBackgroundImage() {
        return preferences.getEventBackgroundImage();
    }

    @Override
    public Long getEventStartTime() {
        return preferences.getEventStartTime();
    }

    @Override
    public Long getEventStartDate() {
        return preferences.getEventStartDate();
    }

    @Override
    public Long getEventEndTimePreferences() {
        return preferences.getEventEndTimePreferences();
    }

    @Override
    public int getEventType() {
        return preferences.getEventType();
    }

    @Override
    public int getEventPriority() {
        return preferences.getEventPriority();
    }

    @Override
    public String getEventCategory() {
        return preferences.getEventCategory();
    }

    @Override
    public Long getEventStartTimePreferences() {
        return preferences.getEventStartTimePreferences();
    }

    @Override
    public String getEventRecurrenceString() {
        return preferences.getEventRecurrenceString();
    }

    @Override
    public String getEventNote() {
        return preferences.getEventNote();
    }

    @Override
    public String getCategoryColor() {
        return preferences.getCategoryColor();
    }

    @Override
    public int getCategoryPickupStrategyForSubcategory() {
        return preferences.getCategoryPickupStrategyForSubcategory();
    }

    @Override
    public Long getEventEndTime() {
        return preferences.getEventEndTime();
    }

    @Override
    public String getEventTitle() {
        return preferences.getEventTitle();
    }

    @Override
    public long getDayEnd() {
        return preferences.getDayEnd();
    }

    @Override
    public long getEventDuration() {
        return preferences.getEventDuration();
    }

    /**
     * Every post gets the feed-level image rather than one of its own, the fixed label "Blog", a
     * fixed button text and empty strings in two slots. Only the title, description and link vary
     * per item.
     */
    private static SocialItem toSocialItem(MediumFeed feed, Item item) {
        return new SocialItem(feed.getFeed().getImage(),
                "Blog",
                item.getTitle(),
                item.getDescription(),
                "Read More on Medium",
                "",
                item.getLink(),
                "");
    }

    /**
     * Maps a stored integer index to its label in a string array resource. An index at or past the
     * array's end falls back to defaultValue's label: with three labels, a stored 5 and default 0,
     * the first label is shown. The stored value is cast to int, so the key must hold an integer.
     * requireContext throws if the fragment has no context.
     */
    private String getPreferenceLabel(SettingsFragment fragment, PreferenceData preferenceData, int defaultValue, int stringArrayResId) {
        int value = (int) preferenceData.getValue(fragment.getContext(), defaultValue);
        String[] values = fragment.requireContext().getResources().getStringArray(stringArrayResId);
        return values[value < values.length ? value : defaultValue];
    }

    /**
     * Rows appear in the order added: info header, title and note, then a time header with start
     * date, start time, end time and recurrence, then a category header, the category picker and
     * the background image. Title, note, recurrence, category and background image use the same
     * keys in all three schedule lists, so the other lists read and write these same values.
     */
    public List<PreferenceItem> buildEventItems(List categories, SettingsFragment fragment, String backgroundImage) {
        List<PreferenceItem> items = new ArrayList<>();
        items.add(new HeaderPreferenceItem(R.string.title_info));
        items.add(new TextPreferenceItem(EVENT_TITLE, R.string.title, R.drawable.ic_title));
        items.add(new TextPreferenceItem(EVENT_NOTE, R.string.note, R.drawable.ic_note));
        items.add(new HeaderPreferenceItem(R.string.time));
        items.add(new DatePreferenceItem(fragment, EVENT_START_DATE, R.string.start_date, R.drawable.ic_access_time));
        items.add(new ChoicePreferenceItem(fragment, EVENT_START_TIME, 2131952611, R.drawable.ic_update));
        items.add(new ChoicePreferenceItem(fragment, EVENT_END_TIME, R.string.end_time, R.drawable.ic_update));
        items.add(new RecurrencePreferenceItem(fragment, EVENT_RECURRENCE_STRING, R.string.repeat_string, R.drawable.ic_recurrence));
        items.add(new HeaderPreferenceItem(R.string.category));
        items.add(new CategoryPreferenceItem(fragment, EVENT_CATEGORY, R.string.category_title, categories, R.drawable.ic_view_list));
        // The categories list goes to the background image picker as well, together with the
        // current backgroundImage passed in by the caller.
        items.add(new BackgroundImagePreferenceItem(EVENT_BACKGROUND_IMAGE, R.string.background_image_title, fragment.getActivity(), R.string.choose, categories, backgroundImage));
        return items;
    }

    /**
     * Dialog with one switch bound to the passed key. buildFilterItems passes CAN_RESUME, the key
     * its can-resume row reads for its summary.
     */
    private static void showCanResumeOptions(PreferenceData data, SettingsFragment fragment, View view) {
        List<PreferenceItem> items = new ArrayList<>();
        items.add(new SwitchPreferenceItem(data, R.string.can_resume, R.string.can_resume_desc, R.drawable.ic_history));
        fragment.showDialog(DialogFactory.createDialogWithMessage(R.string.can_resume, R.string.options, items));
    }

    /**
     * Single-choice dialog on the given key. From buildFilterItems this is EVENT_START_TIME, whose
     * stored long that row formats as a date.
     */
    private static void showStartTimeOptions(SettingsFragment fragment, PreferenceData preferenceData, View view) {
        fragment.showDialog(
                DialogFactory.createDialogWithMessage(R.string.start_time, R.string.schedule_options,
                        Arrays.asList(new PreferenceItem[]{new ChoicePreferenceItem(fragment, preferenceData, R.string.start_time, R.drawable.ic_schedule)})
                ));
    }

    /**
     * Same pattern as the start time dialog, bound to the key passed in, which is DAY_END when
     * opened from buildFilterItems.
     */
    private static void showDayEndOptions(SettingsFragment fragment, PreferenceData preferenceData, View view) {
        fragment.showDialog(
                DialogFactory.createDialogWithMessage(R.string.day_end, 2131951881,
                        Arrays.asList(new PreferenceItem[]{new ChoicePreferenceItem(fragment, preferenceData, R.string.day_end, 2131231699)})
                ));
    }

    /**
     * Opened from the unscheduled filter row only when validEvent is false. It edits start date,
     * recurrence and priority, the last over priority_array.
     */
    private static void showEventDateOptions(SettingsFragment fragment, View view) {
        List<PreferenceItem> items = new ArrayList<>();
        items.add(new DatePreferenceItem(fragment, EVENT_START_DATE, 2131952795, R.drawable.ic_access_time));
        items.add(new RecurrencePreferenceItem(fragment, EVENT_RECURRENCE_STRING, R.string.repeat, R.drawable.ic_recurrence));
        items.add(new ListPreferenceItem(EVENT_PRIORITY, fragment, 2131952796, R.array.priority_array, R.drawable.ic_error_outline, 0));
        fragment.showDialog(DialogFactory.createDialog(R.string.unscheduled, items));
    }

    /**
     * Writes BOOLEAN_DYNAMIC_FIELD_2 directly instead of taking a key. That is the key the boolean
     * row in buildFilterItems reads for its enabled or disabled summary.
     */
    private static void showBooleanOptions(SettingsFragment fragment, View view) {
        fragment.showDialog(DialogFactory.createDialogWithMessage(R.string.boolean_field, R.string.boolean_options,
                Collections.singletonList(new SwitchPreferenceItem(BOOLEAN_DYNAMIC_FIELD_2, R.string.boolean_field, R.string.boolean_field_desc, R.drawable.ic_check))));
    }

    /**
     * Offers the categories list as choices and stores the pick under the given key, which is
     * STRING_DYNAMIC_FIELD_5 when opened from buildFilterItems.
     */
    private static void showStringOptions(SettingsFragment fragment, PreferenceData preferenceData, List categories, View view) {
        fragment.showDialog(DialogFactory.createDialogWithMessage(R.string.string_dynamic, R.string.string_options, Arrays.asList(
                new PreferenceItem[]{new ItemsPreferenceItem(preferenceData, R.string.string_dynamic, categories, R.drawable.ic_view_list)})));
    }

    /**
     * Groups three settings: the passed switch (SCHEDULE_IF_PREFERRED_TIME_NOT_AVAILABLE from
     * buildFilterItems), a preferred location stored under STRING_DYNAMIC_FIELD_1 and shown with
     * its current display text, and a switch on BOOLEAN_DYNAMIC_FIELD_1. That last key is also the
     * fixed-time switch in showTaskTimeOptions, so both dialogs change the same value.
     */
    private static void showPreferredTimeOptions(PreferenceData preferenceData, SettingsFragment fragment, Context context, View view) {
        List<PreferenceItem> items = new ArrayList<>();
        items.add(new SwitchPreferenceItem(preferenceData, R.string.schedule_if_not_available, R.string.schedule_if_not_available_desc, R.drawable.ic_block));
        items.add(new StringPreferenceItem(STRING_DYNAMIC_FIELD_1, R.string.preferred_location, R.drawable.ic_location, fragment.getActivity().getApplicationContext(), 
                AppUtils.getPreferenceDisplayValue(context, STRING_DYNAMIC_FIELD_1), fragment.getParentFragmentManager()));
        items.add(new SwitchPreferenceItem(BOOLEAN_DYNAMIC_FIELD_1, R.string.decline, R.string.no_longer_available, R.drawable.ic_sort));
        fragment.showDialog(DialogFactory.createDialogWithMessage(R.string.preferred_time_label, R.string.preferred_time, items));
    }

    /**
     * List dialog over the same array resource that getPreferenceLabel uses for the row summary,
     * so the stored index and the label shown on the row come from one array.
     */
    private static void showPickupStrategyOptions(SettingsFragment fragment, PreferenceData preferenceData, View view) {
        fragment.showDialog(DialogFactory.createDialogWithMessage(R.string.pickup_strategy,
                R.string.pickup_strategy_desc, Arrays.asList(new PreferenceItem[]{new ListPreferenceItem(preferenceData, fragment, R.string.pickup_strategy, R.array.category_pickup_strategy_option_for_subcategory, R.drawable.ic_straighten, 0)})));
    }

    /**
     * Anchored to the root of the fragment's view, so the fragment must still have a view when the
     * row is tapped.
     */
    private static void showSnackbarMessage(SettingsFragment fragment, View view){
        Snackbar.make(fragment.getView().getRootView(), R.string.event_time_is_empty_hint, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Opened from the task time row of buildTaskItems. It edits a fixed-time switch, preferred
     * start and end times stored under EVENT_START_TIME_PREFERENCES and
     * EVENT_END_TIME_PREFERENCES, and the fallback switch below.
     */
    private static void showTaskTimeOptions(SettingsFragment fragment, View view) {
        List<PreferenceItem> items = new ArrayList<>();
        items.add(new SwitchPreferenceItem(BOOLEAN_DYNAMIC_FIELD_1, R.string.fixed_time, R.string.fixed_time_desc, 2131231712));
        items.add(new TimePreferenceItem(fragment, EVENT_START_TIME_PREFERENCES, 2131952612, 2131231065));
        items.add(new TimePreferenceItem(fragment, EVENT_END_TIME_PREFERENCES, 2131952606, 2131231065));
        // Bound to the same key that the preferred-time row in buildFilterItems reads for its
        // enabled or disabled summary.
        items.add(new SwitchPreferenceItem(SCHEDULE_IF_PREFERRED_TIME_NOT_AVAILABLE, 2131952602, R.string.enable, R.drawable.ic_restore));
        fragment.showDialog(DialogFactory.createDialog(R.string.task_time, items));
    }

    /**
     * With fixedTitle, the title is a read-only row whose summary is the EVENT_TITLE value at
     * build time (empty when unset) and whose tap shows a hint toast. Otherwise it is an editable
     * text row on the same key. The color row writes EVENT_BACKGROUND_IMAGE, the key the
     * background image pickers in the schedule lists also use.
     */
    @Override
    public List<PreferenceItem> buildFragmentItems(Fragment fragment, boolean fixedTitle) {
        List<PreferenceItem> items = new ArrayList<>();
        items.add(new HeaderPreferenceItem(R.string.basic_info));
        if (fixedTitle) {
            // The two-argument getString is this class's preference read, not Fragment.getString.
            items.add(new ActionPreferenceItem(fragment.getContext(), fragment.getString(R.string.task_name),
                    getString(EVENT_TITLE.toString(), ""), R.drawable.ic_title, view -> {
                showHintToast(fragment, view);
            }));
        } else {
            items.add(new TextPreferenceItem(EVENT_TITLE, R.string.task_name, R.drawable.ic_title));
        }
        items.add(new ColorPreferenceItem(EVENT_BACKGROUND_IMAGE, R.string.event_text_color, R.string.color, fragment, R.drawable.ic_category));
        return items;
    }

    /**
     * Shown when the fixed title row is tapped; the activity is looked up at tap time, not when
     * the list is built.
     */
    private static void showHintToast(Fragment fragment, final View view){
        AppUtils.showToast(fragment.getActivity(), R.string.task_name_editable_hint, Toast.LENGTH_SHORT);
    }

    /**
     * Picks the builder by an exact, case-sensitive match on "Task", "Event" or "Reminder". Any
     * other value, including null, returns null rather than an empty list, so callers have to
     * check the result.
     */
    @Override
    public List<PreferenceItem> buildScheduleList(String scheduleType, List categories, SettingsFragment fragment, String backgroundImage) {
        List<PreferenceItem> items = null;
        if ("Task".equals(scheduleType)) {
            items = buildTaskItems(categories, fragment, backgroundImage);
        } else if ("Event".equals(scheduleType)) {
            items = buildEventItems(categories, fragment, backgroundImage);
        } else if ("Reminder".equals(scheduleType)) {
            items = buildReminderItems(categories, fragment, backgroundImage);
        }
        return items;
    }

    /**
     * Same shape as buildEventItems, but with reminder labels and a single reminder time row on
     * EVENT_START_TIME instead of separate start and end times.
     */
    public List<PreferenceItem> buildReminderItems(List categories, SettingsFragment fragment, String backgroundImage) {
        List<PreferenceItem> items = new ArrayList<>();
        items.add(new HeaderPreferenceItem(R.string.reminder));
        items.add(new TextPreferenceItem(EVENT_TITLE, R.string.reminder_title, R.drawable.ic_title));
        items.add(new TextPreferenceItem(EVENT_NOTE, R.string.note, R.drawable.ic_note));
        items.add(new HeaderPreferenceItem(R.string.time));
        items.add(new DatePreferenceItem(fragment, EVENT_START_DATE, R.string.start_date, R.drawable.ic_access_time));
        items.add(new ChoicePreferenceItem(fragment, EVENT_START_TIME, R.string.reminder_time, R.drawable.ic_update));
        items.add(new RecurrencePreferenceItem(fragment, EVENT_RECURRENCE_STRING, R.string.repeat_string, R.drawable.ic_recurrence));
        items.add(new HeaderPreferenceItem(R.string.category));
        items.add(new CategoryPreferenceItem(fragment, EVENT_CATEGORY, R.string.category_title, categories, R.drawable.ic_view_list));
        items.add(new BackgroundImagePreferenceItem(EVENT_BACKGROUND_IMAGE, R.string.background_image_title, fragment.getActivity(), R.string.choose, categories, backgroundImage));
        return items;
    }

    /**
     * Tasks have no date rows. They get a repeat count on LONG_DYNAMIC_FIELD_1, a duration on
     * EVENT_DURATION and recurrence, then an action row that opens showTaskTimeOptions and a
     * priority list over time_priority_array. The background picker receives
     * fragment.mainActivity() where the other lists pass getActivity().
     */
    public List<PreferenceItem> buildTaskItems(List categories, SettingsFragment fragment, String backgroundImage) {
        List<PreferenceItem> items = new ArrayList<>();
        items.add(new HeaderPreferenceItem(R.string.module));
        items.add(new TextPreferenceItem(PreferenceData.EVENT_TITLE, R.string.module_title, R.drawable.ic_title));
        items.add(new TextPreferenceItem(PreferenceData.EVENT_NOTE, R.string.note, R.drawable.ic_note));
        items.add(new HeaderPreferenceItem(2131952743));
        items.add(new LongPreferenceItem(fragment, PreferenceData.LONG_DYNAMIC_FIELD_1, R.string.repeat_count, R.drawable.ic_numeric_5_box_multiple_outline));
        items.add(new DurationPreferenceItem(fragment, PreferenceData.EVENT_DURATION, R.string.duration, R.drawable.ic_timer));
        items.add(new RecurrencePreferenceItem(fragment, PreferenceData.EVENT_RECURRENCE_STRING, R.string.repeat_string, R.drawable.ic_recurrence));
        items.add(new HeaderPreferenceItem(R.string.schedule));
        // The summary is a fixed string resource, not a stored value, so it does not reflect the
        // times chosen in the dialog.
        items.add(new ActionPreferenceItem(fragment.getContext(), fragment.getString(R.string.task_time_label), fragment.getString(2131952379), 2131231065, view -> {
            showTaskTimeOptions(fragment, view);
        }));
        items.add(new ListPreferenceItem(PreferenceData.EVENT_PRIORITY, fragment, R.string.priority, R.array.time_priority_array, R.drawable.ic_error_outline, 0));
        items.add(new HeaderPreferenceItem(R.string.category));
        items.add(new CategoryPreferenceItem(fragment, PreferenceData.EVENT_CATEGORY, R.string.category_title, categories, R.drawable.ic_view_list));
        items.add(new BackgroundImagePreferenceItem(PreferenceData.EVENT_BACKGROUND_IMAGE, R.string.background_image_title, fragment.mainActivity(), R.string.choose, categories, backgroundImage));
        return items;
    }


    /**
     * Each action row's summary is computed once here from the stored value, and each tap opens a
     * dialog bound to the same PreferenceData the summary was read from. validEvent is unboxed, so
     * it must not be null.
     */
    @Override
    public List<PreferenceItem> buildFilterItems(SettingsFragment fragment, List categories, Boolean validEvent) {
        final Context context = fragment.getContext();
        List<PreferenceItem> items = new ArrayList<>();
        items.add(new HeaderPreferenceItem(R.string.basic_filters));
        items.add(new TextPreferenceItem(EVENT_TITLE, R.string.contains, R.drawable.ic_format_text));
        items.add(new ColorPreferenceItem(CATEGORY_COLOR, R.string.category_color, 2131952506, fragment, R.drawable.ic_category));
        items.add(new IntegerPreferenceItem(INTEGER_DYNAMIC_FIELD_4, R.string.priority_range, 2130903057, R.string.select_priority));
        // When validEvent is true, the unscheduled row only explains itself through a snackbar.
        // Otherwise it opens the date, recurrence and priority dialog.
        if (validEvent) {
            items.add(new ActionPreferenceItem(fragment.getContext(), context.getString(R.string.unscheduled), context.getString(R.string.date_range_desc), 2131231006, view -> {
                showSnackbarMessage(fragment, view);
            }));
        } else {
            items.add(new ActionPreferenceItem(fragment.getContext(), context.getString(R.string.unscheduled), context.getString(R.string.date_range_desc), 2131231006, view -> {
                showEventDateOptions(fragment, view);
            }));
        }
        items.add(new HeaderPreferenceItem(R.string.advanced_filters));
        PreferenceData startTimeData = EVENT_START_TIME;
        // The stored long is treated as epoch milliseconds and shown through DateFormatter.
        items.add(new ActionPreferenceItem(context, fragment.getString(R.string.start_time), DateFormatter.format(fragment.getContext(),new Date((long) startTimeData.getLongValue(context))), R.drawable.ic_schedule, view -> {
            showStartTimeOptions(fragment, startTimeData, view);
        }));
        PreferenceData dayEndData = DAY_END;
        items.add(new ActionPreferenceItem(context, fragment.getString(R.string.day_end), DateFormatter.format(fragment.getContext(),new Date((long) dayEndData.getLongValue(context))), 2131231699, view -> {
            showDayEndOptions(fragment, dayEndData, view);
        }));
        PreferenceData pickupStrategyData = CATEGORY_PICKUP_STRATEGY_FOR_SUBCATEGORY;
        // Default index 0: a stored index past the end of the array shows the first label.
        items.add(new ActionPreferenceItem(context, fragment.getString(R.string.pickup_strategy), getPreferenceLabel(fragment, pickupStrategyData, 0, R.array.category_pickup_strategy_option_for_subcategory), R.drawable.ic_straighten, view -> {
            showPickupStrategyOptions(fragment, pickupStrategyData, view);
        }));
        PreferenceData eventTypeData = EVENT_TYPE;
        items.add(new ActionPreferenceItem(context, fragment.getString(R.string.event_type), getPreferenceLabel(fragment, eventTypeData, 0, R.array.event_type_options_array), R.drawable.ic_description, view -> {
            showEventTypeOptions(fragment, eventTypeData, view);
        }));
        PreferenceData stringFieldData = STRING_DYNAMIC_FIELD_5;
        // The default only covers a missing key. A stored empty string is replaced by the same
        // placeholder on the next line.
        String value = (String) stringFieldData.getValue(context, fragment.getString(R.string.string_field));
        if (TextUtils.isEmpty(value)) value = context.getString(R.string.string_field);
        items.add(new ActionPreferenceItem(context, fragment.getString(R.string.string_dynamic), value, R.drawable.ic_view_list, view -> {
            showStringOptions(fragment, stringFieldData, categories, view);
        }));
        PreferenceData preferredTimeData = SCHEDULE_IF_PREFERRED_TIME_NOT_AVAILABLE;
        // Reads false when the key is unset, so the row then shows the disabled label. The same
        // rule applies to the two boolean rows below.
        items.add(new ActionPreferenceItem(context, fragment.getString(R.string.preferred_time_label), context.getString(((boolean) preferredTimeData.getValue(context, false)) ? R.string.enabled : R.string.disabled), R.drawable.ic_block, view -> {
            showPreferredTimeOptions(preferredTimeData, fragment, context, view);
        }));
        PreferenceData canResumeData = CAN_RESUME;
        items.add(new ActionPreferenceItem(context, fragment.getString(R.string.can_resume), context.getString(((boolean) canResumeData.getValue(context, false)) ? R.string.enabled : R.string.disabled), R.drawable.ic_history, view -> {
            showCanResumeOptions(canResumeData, fragment, view);
        }));
        PreferenceData booleanFieldData = BOOLEAN_DYNAMIC_FIELD_2;
        items.add(new ActionPreferenceItem(context, fragment.getString(R.string.boolean_field), context.getString(((boolean) booleanFieldData.getValue(context, false)) ? R.string.enabled : R.string.disabled), R.drawable.ic_check, view -> {
            showBooleanOptions(fragment, view);
        }));
        return items;
    }

    private static void showEventTypeOptions(SettingsFragment fragment, PreferenceData preferenceData, View view) {
        fragment.showDialog(DialogFactory.createDialogWithMessage(R.string.event_type, R.string.type_selection_desc, Arrays.asList(new PreferenceItem[]{new ListPreferenceItem(preferenceData, fragment, R.string.event_type, R.array.event_type_options_array, R.drawable.ic_description, 0)})));
    }

    private static boolean isNotDeleted(Instance instance) {
        return !instance.getDeleted();
    }

    /**
     * Milliseconds from start to end. The result is negative when end precedes start, which lowers
     * the sum in getProductivityPercentage.
     */
    private static long getInstanceDuration(Instance instance) {
        return instance.getEndTime().getTime() - instance.getStartTime().getTime();
    }

    /**
     * Scans every stored instance in memory rather than querying by id. refId must be non-null,
     * and instances whose refId is null never match.
     */
    @Override
    public List<Instance> getInstancesByRefId(String refId) {
        return Stream.of((List<Instance>) database.loadAllInstances())
                .filter(instance -> refId.equals(instance.getRefId()))
                .toList();
    }

    /**
     * Overdue one-off tasks: type exactly "Task", recurrence exactly "RRULE:FREQ=NONE", not
     * complete, not deleted, and starting before today's midnight. A task starting yesterday at
     * 23:00 qualifies; one starting at 00:30 today does not, even after that time has passed.
     */
    @Override
    public List<Instance> getPendingInstances() {
        long today = TimeUtils.startOfDay(Calendar.getInstance());
        return Stream.of((List<Instance>) database.loadAllInstances())
                .filter(instance -> "Task".equals(instance.getType()) && "RRULE:FREQ=NONE".equals(instance.getRepeatRecurrenceString())
                        && !instance.getComplete() && !instance.getDeleted() && instance.getStartTime().getTime() < today)
                .toList();
    }

    /**
     * Only checks READ_CALENDAR; it neither requests the permission nor checks write access.
     */
    @Override
    public boolean hasCalendarAccess() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The occurrence stays on its day as deleted, so regeneration does not bring it back there,
     * and a copy of it is added a day later.
     */
    @Override
    public void postponeInstance(Instance instance) {
        // Cloned before the original is changed, so the copy is taken from the unmodified
        // instance.
        Instance moved = instance.clone();
        instance.setDeleted(true);
        instance.setDeletionDate(new Date());
        // The original is written back through insertInstance, now carrying its deleted flag and
        // deletion time.
        database.insertInstance(instance);
        // Reset to 0 so the copy does not reuse the original's id.
        moved.setId(0);
        // Both ends move by exactly 24 hours of milliseconds, so the duration is kept. 09:00–10:00
        // becomes 09:00–10:00 the next day, but across a daylight-saving change the wall-clock
        // times shift by an hour.
        moved.setStartTime(new Date(moved.getStartTime().getTime() + TimeUnit.DAYS.toMillis(1)));
        moved.setEndTime(new Date(moved.getEndTime().getTime() + TimeUnit.DAYS.toMillis(1)));
        // Marks the copy as a manual change, unlike the original, which only gets the deleted flag
        // and date.
        moved.setManuallyModified(true);
        database.insertInstance(moved);
    }

    /**
     * Updates rather than inserts each setting, one DAO call per element, in list order.
     */
    @Override
    public void saveTaskSettings(List settings) {
        for (TaskSetting setting : (List<TaskSetting>) settings) {
            database.updateTaskSetting(setting);
        }
    }
}
