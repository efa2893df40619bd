/*
 * Implements ScheduleDao on top of the Room database's ScheduleRoomDao. Most methods pass straight
 * through. The ones that take a date pass startOfDay and startOfNextDay of that date as bounds.
 * Instance loads are linked to their parent event, task or reminder by refId before they are
 * returned. Alarm and task-setting lookups are worked out in memory over lists the caller
 * supplies, and a built-in default setting covers an empty list.
 */
package app.data.dao;

import android.content.Context;

import androidx.lifecycle.LiveData;

import asd.myschedule.data.local.db.AppDatabase;
import asd.myschedule.data.local.db.ScheduleRoomDao;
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

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.reactive.Observer;
import app.streams.DateObserver;

/**
 * The Room-backed ScheduleDao. Day queries cover the calendar day of the given date, from local
 * midnight up to the next midnight.
 */
public class ScheduleRepository implements ScheduleDao {
    /**
     * In findAlarm, an alarm whose rule is null or equal to this counts as not repeating.
     */
    private static final String NO_REPEAT = "RRULE:FREQ=NONE";

    private final AppDatabase database;
    private final Context context;
    private final ScheduleRoomDao dao;

    public ScheduleRepository(AppDatabase database, Context context) {
        this.database = database;
        this.context = context;
        this.dao = database.scheduleDao();
    }

    /**
     * Uses the default time zone, so the day boundaries fall at local midnights.
     */
    private static Date startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    private static Date startOfNextDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startOfDay(date));
        // Adding one day through Calendar keeps the next bound at midnight on days that are 23 or
        // 25 hours long, which adding 24 hours would not.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    @Override
    public void clearAll() {
        // Room's clearAllTables refuses to run on the main thread, so call this from a background
        // thread.
        database.clearAllTables();
    }

    @Override
    public DateObserver createDateQueryObserver(Date date, String category) {
        // Uses the same day bounds as observeDate, narrowed to one category.
        return new DateObserver(dao.observeInstancesBetweenInCategory(startOfDay(date), startOfNextDay(date), category));
    }

    @Override
    public Observer createScheduleObserver(Schedule schedule) {
        return new Observer(dao.observeSchedulesByName(schedule.getName()));
    }

    @Override
    public Observer createTaskObserver() {
        return new Observer(dao.observeAllNewTasks());
    }

    @Override
    public void deleteAlarm(Alarm alarm) {
        dao.deleteAlarm(alarm);
    }

    @Override
    public void deleteCategory(Category category) {
        dao.deleteCategory(category);
    }

    @Override
    public void deleteEvent(Event event) {
        dao.deleteEvent(event);
    }

    @Override
    public void deleteInstance(Instance instance) {
        dao.deleteInstance(instance);
    }

    @Override
    public void deleteInstances(List list) {
        dao.deleteInstances(list);
    }

    @Override
    public void deleteReminder(Reminder reminder) {
        dao.deleteReminder(reminder);
    }

    @Override
    public void deleteReminders(List list) {
        dao.deleteReminders(list);
    }

    @Override
    public void deleteTaskSetting(TaskSetting taskSetting) {
        dao.deleteTaskSetting(taskSetting);
    }

    /**
     * The first enabled alarm of the list that rings on the day of date before the hour
     * maxHour, handed out as a copy whose time is that day's ring time. A repeating alarm rings
     * on each day from its first one; an alarm without repeat only on its own day.
     */
    @Override
    public Alarm findAlarm(List list, Date date, int maxHour) {
        Date day = startOfDay(date);
        for (Alarm alarm : (List<Alarm>) list) {
            // Disabled alarms and alarms with no time are skipped, not treated as errors.
            if (!alarm.isEnabled() || alarm.getTime() == null) continue;
            Calendar ring = Calendar.getInstance();
            ring.setTime(alarm.getTime());
            // HOUR_OF_DAY runs from 0 to 23, so maxHour 24 lets every alarm through and 12 lets
            // only morning ones through.
            if (ring.get(Calendar.HOUR_OF_DAY) >= maxHour) continue;
            Date firstDay = startOfDay(alarm.getTime());
            String rule = alarm.getRepeatRecurrenceString();
            boolean repeats = rule != null && !NO_REPEAT.equals(rule);
            // Example: an alarm first set for a Monday at 07:30. Asked about the following
            // Wednesday, a repeating alarm passes because Monday is not after Wednesday, while a
            // one-off fails because Monday is not Wednesday. Asked about the Sunday before, both
            // fail.
            if (repeats ? firstDay.after(day) : !firstDay.equals(day)) continue;
            // The copy takes the original's hour and minute on the asked day; its seconds and
            // milliseconds stay at zero from startOfDay.
            Calendar time = Calendar.getInstance();
            time.setTime(day);
            time.set(Calendar.HOUR_OF_DAY, ring.get(Calendar.HOUR_OF_DAY));
            time.set(Calendar.MINUTE, ring.get(Calendar.MINUTE));
            // The copy is always marked enabled, and the stored alarm is left unchanged.
            return new Alarm(alarm.getId(), alarm.getName(), time.getTime(), true,
                    rule, alarm.getRepeatReadable(), alarm.getVibrate(), alarm.getRingtoneUri(), alarm.getAlarmType());
        }
        return null;
    }

    @Override
    public OldTask findOldTaskById(int id) {
        return dao.findOldTaskById(id);
    }

    @Override
    public OldTask findOldTaskByName(String taskName) {
        return dao.findOldTaskByName(taskName);
    }

    @Override
    public List findSchedulesByName(String scheduleName) {
        return dao.findSchedulesByName(scheduleName);
    }

    @Override
    public TaskSetting findTaskSettingForDate(Date date) {
        return findTaskSettingForDates(dao.loadAllTaskSettings(), date);
    }

    /**
     * The setting in force on the day of alarmTime: the one most recently activated by hand on or
     * before that day, else the first of the list, else the default.
     */
    @Override
    public TaskSetting findTaskSettingForDates(List list, Date alarmTime) {
        Date end = startOfNextDay(alarmTime);
        TaskSetting chosen = null;
        for (TaskSetting setting : (List<TaskSetting>) list) {
            Date activated = setting.getManuallyActivateOn();
            // Only settings activated before the end of the asked day count, including one
            // activated earlier that same day. The strict after keeps the earlier of two equal
            // activations in list order. Example: activations three days ago, yesterday and
            // tomorrow, asked about today, pick yesterday's.
            if (activated != null && activated.before(end)
                    && (chosen == null || activated.after(chosen.getManuallyActivateOn()))) {
                chosen = setting;
            }
        }
        if (chosen != null) return chosen;
        // With no activated setting, the first of the list is in force, so list order decides.
        return list.isEmpty() ? defaultTaskSetting() : (TaskSetting) list.get(0);
    }

    /**
     * The setting in force before the user makes one: a working day from 09:00 to 21:00.
     */
    private static TaskSetting defaultTaskSetting() {
        // Built fresh on each call and never stored.
        TaskSetting setting = new TaskSetting();
        setting.setName("Default");
        Calendar time = Calendar.getInstance();
        // Only hour and minute are set, so the date, seconds and milliseconds come from the
        // current clock.
        time.set(Calendar.HOUR_OF_DAY, 9);
        time.set(Calendar.MINUTE, 0);
        setting.setDayStartTime(time.getTime());
        time.set(Calendar.HOUR_OF_DAY, 21);
        setting.setDayEndTime(time.getTime());
        return setting;
    }

    @Override
    public List findTaskSettingsByName(String name) {
        return dao.findTaskSettingsByName(name);
    }

    @Override
    public List findTasksByName(String taskName) {
        // Runs the same title query as findEntriesByName.
        return dao.findInstancesByTitle(taskName);
    }

    @Override
    public List findTasksForDateAndName(Date date, String taskName) {
        return dao.findInstancesBetweenByTitle(startOfDay(date), startOfNextDay(date), taskName);
    }

    @Override
    public AppDatabase getDatabase() {
        return database;
    }

    @Override
    public void insertCategory(Category category) {
        dao.insertCategory(category);
    }

    @Override
    public void insertEventTemplate(EventTemplate eventTemplate) {
        dao.insertEventTemplate(eventTemplate);
    }

    @Override
    public void insertInstance(Instance instance) {
        dao.insertInstance(instance);
    }

    @Override
    public void insertNewTask(NewTask newTask) {
        dao.insertNewTask(newTask);
    }

    @Override
    public long insertAlarm(Alarm alarm) {
        return dao.insertAlarm(alarm);
    }

    @Override
    public void insertReminder(Reminder reminder) {
        dao.insertReminder(reminder);
    }

    @Override
    public void insertReminderTemplate(ReminderTemplate reminderTemplate) {
        dao.insertReminderTemplate(reminderTemplate);
    }

    @Override
    public void insertTaskTemplate(TaskTemplate taskTemplate) {
        dao.insertTaskTemplate(taskTemplate);
    }

    @Override
    public long insertWakeLock(WakeLock wakeLock) {
        return dao.insertWakeLock(wakeLock);
    }

    @Override
    public List loadAllAlarmsList() {
        return dao.loadAllAlarms();
    }

    @Override
    public List loadAllEvents() {
        return dao.loadAllEvents();
    }

    @Override
    public List loadAllInstances() {
        // Linked to their parents, unlike the plain passthrough loads.
        return withParents(dao.loadAllInstances());
    }

    @Override
    public List loadAllOldTasks() {
        return dao.loadAllOldTasks();
    }

    @Override
    public List loadAllReminderList() {
        // Runs the same load as loadAllReminders.
        return dao.loadAllReminders();
    }

    @Override
    public List loadAllReminders() {
        return dao.loadAllReminders();
    }

    @Override
    public List loadAllSchedules() {
        return dao.loadAllSchedules();
    }

    @Override
    public List loadAllTaskSettings() {
        return dao.loadAllTaskSettings();
    }

    @Override
    public List loadAllTaskTemplates() {
        return dao.loadAllTaskTemplates();
    }

    @Override
    public List loadAllWakeLocks() {
        return dao.loadAllWakeLocks();
    }

    @Override
    public List loadTasksForDate(Date date) {
        // Linked to their parents, like loadAllInstances.
        return withParents(dao.loadInstancesBetween(startOfDay(date), startOfNextDay(date)));
    }

    /**
     * Links each instance to the event, task or reminder it was made from.
     */
    private List<Instance> withParents(List<Instance> instances) {
        // Each call loads every event, task and reminder to build these refId maps, so its cost
        // grows with those tables, not just with the instances passed in.
        Map<String, Event> events = new HashMap<>();
        for (Event event : dao.loadAllEvents()) events.put(event.getRefId(), event);
        Map<String, NewTask> tasks = new HashMap<>();
        for (NewTask task : dao.loadAllNewTasks()) tasks.put(task.getRefId(), task);
        Map<String, Reminder> reminders = new HashMap<>();
        for (Reminder reminder : dao.loadAllReminders()) reminders.put(reminder.getRefId(), reminder);
        for (Instance instance : instances) {
            // All three setters are called, so an instance whose refId has no match of a kind gets
            // null for that kind. When two rows of one kind share a refId, the one loaded later
            // wins.
            instance.setEvent(events.get(instance.getRefId()));
            instance.setNewTask(tasks.get(instance.getRefId()));
            instance.setReminder(reminders.get(instance.getRefId()));
        }
        return instances;
    }

    @Override
    public LiveData observeAllSchedules() {
        return dao.observeAllSchedules();
    }

    @Override
    public DateObserver createDateObserver(Date date) {
        return new DateObserver(observeDate(date));
    }

    @Override
    public LiveData observeAllTaskSettings() {
        return dao.observeAllTaskSettings();
    }

    @Override
    public LiveData observeDate(Date date) {
        return dao.observeInstancesBetween(startOfDay(date), startOfNextDay(date));
    }

    @Override
    public LiveData observeAllCategories() {
        return dao.observeAllCategories();
    }

    /**
     * The instances from the day of date onward.
     */
    @Override
    public LiveData<List> observeDateRange(Date date) {
        // Long.MAX_VALUE as the upper bound leaves the range open-ended.
        return (LiveData) dao.observeInstancesBetween(startOfDay(date), new Date(Long.MAX_VALUE));
    }

    @Override
    public LiveData observeCategory(String category) {
        return dao.observeCategoriesByName(category);
    }

    @Override
    public LiveData observeAllAlarms() {
        return dao.observeAllAlarms();
    }

    @Override
    public LiveData observeAllWakeLocks() {
        return dao.observeAllWakeLocks();
    }

    @Override
    public LiveData observeAllTasks() {
        return dao.observeAllNewTasks();
    }

    @Override
    public LiveData observeAllReminders() {
        return dao.observeAllReminders();
    }

    /**
     * Deletes each stored row of the list, whatever its kind.
     */
    @Override
    public void removeItems(List list) {
        for (Object item : list) {
            // Items of any other type, including NewTask, are skipped.
            if (item instanceof Instance) dao.deleteInstance((Instance) item);
            else if (item instanceof Event) dao.deleteEvent((Event) item);
            else if (item instanceof Reminder) dao.deleteReminder((Reminder) item);
            else if (item instanceof Alarm) dao.deleteAlarm((Alarm) item);
            else if (item instanceof Category) dao.deleteCategory((Category) item);
            else if (item instanceof TaskSetting) dao.deleteTaskSetting((TaskSetting) item);
        }
    }

    @Override
    public void renameSchedule(String oldName, String newName) {
        dao.renameSchedule(oldName, newName);
    }

    @Override
    public void updateEvent(Event event) {
        dao.updateEvent(event);
    }

    @Override
    public void updateEventTemplate(EventTemplate eventTemplate) {
        dao.updateEventTemplate(eventTemplate);
    }

    @Override
    public void updateInstance(Instance instance) {
        dao.updateInstance(instance);
    }

    @Override
    public void updateNewTask(NewTask newTask) {
        dao.updateNewTask(newTask);
    }

    @Override
    public void updateReminderTemplate(ReminderTemplate reminderTemplate) {
        dao.updateReminderTemplate(reminderTemplate);
    }

    @Override
    public void updateTaskTemplate(TaskTemplate taskTemplate) {
        dao.updateTaskTemplate(taskTemplate);
    }

    @Override
    public void updateTaskSetting(TaskSetting taskSetting) {
        dao.updateTaskSetting(taskSetting);
    }

    @Override
    public List loadAllNewTasks() {
        return dao.loadAllNewTasks();
    }

    @Override
    public List loadAllEventTemplates() {
        return dao.loadAllEventTemplates();
    }

    @Override
    public List loadAllCategories() {
        return dao.loadAllCategories();
    }

    @Override
    public List findCategoriesByName(String category) {
        return dao.findCategoriesByName(category);
    }

    @Override
    public List findEntriesByName(String name) {
        // Matches instance titles, the same query as findTasksByName.
        return dao.findInstancesByTitle(name);
    }
}
