/*
 * Declares the data-access contract for the schedule store: inserts, updates, deletes and lookups
 * for alarms, categories, events, instances, reminders, templates, task settings and wake locks.
 * It also declares factories for LiveData and observer objects that report changes. Most
 * collections are raw List types, so the compiler does not check element types and callers must
 * cast on use. ScheduleService extends this interface, so whatever implements ScheduleService must
 * also provide every method here.
 */
package app.data.dao;

import androidx.lifecycle.LiveData;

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

import java.util.Date;
import java.util.List;

import app.streams.DateObserver;

import app.reactive.Observer;

public interface ScheduleDao {
    void clearAll();

    /**
     * Differs from createDateObserver only by the extra category argument, which narrows the
     * observed date query.
     */
    DateObserver createDateQueryObserver(Date date, String category);

    Observer createScheduleObserver(Schedule schedule);

    Observer createTaskObserver();

    void deleteAlarm(Alarm alarm);

    void deleteCategory(Category category);

    void deleteEvent(Event event);

    void deleteInstance(Instance instance);

    /**
     * Bulk delete with a raw List; the compiler does not check what the list holds.
     */
    void deleteInstances(List list);

    void deleteReminder(Reminder reminder);

    void deleteReminders(List list);

    void deleteTaskSetting(TaskSetting taskSetting);

    /**
     * Searches a list handed in by the caller, together with a date and the hour bound maxHour.
     */
    Alarm findAlarm(List list, Date date, int maxHour);

    OldTask findOldTaskById(int id);

    OldTask findOldTaskByName(String taskName);

    List findSchedulesByName(String scheduleName);

    TaskSetting findTaskSettingForDate(Date date);

    TaskSetting findTaskSettingForDates(List list, Date alarmTime);

    List findTaskSettingsByName(String name);

    List findTasksByName(String taskName);

    List findTasksForDateAndName(Date date, String taskName);

    /**
     * Hands out the AppDatabase itself, which lets callers skip every method of this contract.
     */
    AppDatabase getDatabase();

    void insertCategory(Category category);

    void insertEventTemplate(EventTemplate eventTemplate);

    void insertInstance(Instance instance);

    void insertNewTask(NewTask newTask);

    /**
     * Only insertAlarm and insertWakeLock return a long; every other insert here returns nothing.
     */
    long insertAlarm(Alarm alarm);

    void insertReminder(Reminder reminder);

    void insertReminderTemplate(ReminderTemplate reminderTemplate);

    void insertTaskTemplate(TaskTemplate taskTemplate);

    long insertWakeLock(WakeLock wakeLock);

    List loadAllAlarmsList();

    List loadAllEvents();

    List loadAllInstances();

    List loadAllOldTasks();

    List loadAllReminderList();

    List loadAllReminders();

    List loadAllSchedules();

    List loadAllTaskSettings();

    List loadAllTaskTemplates();

    List loadAllWakeLocks();

    List loadTasksForDate(Date date);

    LiveData observeAllSchedules();

    DateObserver createDateObserver(Date date);

    LiveData observeAllTaskSettings();

    LiveData observeDate(Date date);

    LiveData observeAllCategories();

    /**
     * The only LiveData here with a type argument; every other observe method returns a raw
     * LiveData.
     */
    LiveData<List> observeDateRange(Date date);

    LiveData observeCategory(String category);

    LiveData observeAllAlarms();

    LiveData observeAllWakeLocks();

    LiveData observeAllTasks();

    LiveData observeAllReminders();

    void removeItems(List list);

    /**
     * Schedules are addressed by name here, so a rename matches on the old name.
     */
    void renameSchedule(String oldName, String newName);

    void updateEvent(Event event);

    void updateEventTemplate(EventTemplate eventTemplate);

    void updateInstance(Instance instance);

    void updateNewTask(NewTask newTask);

    void updateReminderTemplate(ReminderTemplate reminderTemplate);

    void updateTaskTemplate(TaskTemplate taskTemplate);

    void updateTaskSetting(TaskSetting taskSetting);

    List loadAllNewTasks();

    List loadAllEventTemplates();

    List loadAllCategories();

    List findCategoriesByName(String category);

    List findEntriesByName(String name);
}
