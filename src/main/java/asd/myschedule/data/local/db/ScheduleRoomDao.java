/*
 * Declares the Room queries for all of the database's tables: instances by time range, category or
 * title; events, reminders and new tasks; task settings; alarms and wake locks; schedules,
 * categories and old tasks; and templates. Methods returning LiveData are re-run by Room whenever
 * a table they read changes. Methods returning a plain List or value run once on the calling
 * thread.
 */
package asd.myschedule.data.local.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;
import androidx.room.Upsert;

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

/**
 * Room queries behind app.data.dao.ScheduleRepository. Inserts replace a row with the same id.
 */
@Dao
public interface ScheduleRoomDao {
    // Instances: one dated occurrence of an event, task or reminder
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertInstance(Instance instance);

    @Update
    void updateInstance(Instance instance);

    @Delete
    void deleteInstance(Instance instance);

    /**
     * Deletes each listed row by primary key; an empty list deletes nothing.
     */
    @Delete
    void deleteInstances(List<Instance> instances);

    /**
     * Sorted by start time, earliest first, like every instance query here.
     */
    @Query("SELECT * FROM instances ORDER BY startTime")
    List<Instance> loadAllInstances();

    /**
     * The range is half-open: for from at one midnight and to at the next, an instance starting
     * exactly at the second midnight is left out and falls into the following day's range.
     */
    @Query("SELECT * FROM instances WHERE startTime >= :from AND startTime < :to ORDER BY startTime")
    List<Instance> loadInstancesBetween(Date from, Date to);

    /**
     * The same half-open range as loadInstancesBetween, emitted again each time the instances
     * table changes.
     */
    @Query("SELECT * FROM instances WHERE startTime >= :from AND startTime < :to ORDER BY startTime")
    LiveData<List<Instance>> observeInstancesBetween(Date from, Date to);

    /**
     * The category is matched by exact name, as Instance.category stores it.
     */
    @Query("SELECT * FROM instances WHERE startTime >= :from AND startTime < :to AND category = :category ORDER BY startTime")
    LiveData<List<Instance>> observeInstancesBetweenInCategory(Date from, Date to, String category);

    /**
     * The title must match exactly; a differing case or extra space finds nothing.
     */
    @Query("SELECT * FROM instances WHERE startTime >= :from AND startTime < :to AND title = :title ORDER BY startTime")
    List<Instance> findInstancesBetweenByTitle(Date from, Date to, String title);

    /**
     * Searches every date, earliest first, so the first element is the earliest occurrence with
     * that title.
     */
    @Query("SELECT * FROM instances WHERE title = :title ORDER BY startTime")
    List<Instance> findInstancesByTitle(String title);

    // Events, reminders and tasks
    // ScheduleDao has no insert for events: its update stores new ones too
    @Upsert
    void updateEvent(Event event);

    /**
     * Room deletes by the object's primary key; its other fields are ignored.
     */
    @Delete
    void deleteEvent(Event event);

    @Query("SELECT * FROM events")
    List<Event> loadAllEvents();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertReminder(Reminder reminder);

    @Delete
    void deleteReminder(Reminder reminder);

    @Delete
    void deleteReminders(List<Reminder> reminders);

    /**
     * No ORDER BY, so the order of the rows is not fixed.
     */
    @Query("SELECT * FROM reminders")
    List<Reminder> loadAllReminders();

    /**
     * Observes every reminder and emits again on any change to that table.
     */
    @Query("SELECT * FROM reminders")
    LiveData<List<Reminder>> observeAllReminders();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertNewTask(NewTask task);

    /**
     * Only an existing row is changed; a task with no row yet must go through insertNewTask.
     */
    @Update
    void updateNewTask(NewTask task);

    @Query("SELECT * FROM new_tasks")
    List<NewTask> loadAllNewTasks();

    @Query("SELECT * FROM new_tasks")
    LiveData<List<NewTask>> observeAllNewTasks();

    // Task settings: ScheduleDao has no insert for them, its update stores new ones too
    @Upsert
    void updateTaskSetting(TaskSetting setting);

    @Delete
    void deleteTaskSetting(TaskSetting setting);

    /**
     * Ordered by id, so the one-shot and observed forms list the settings in the same order.
     */
    @Query("SELECT * FROM task_settings ORDER BY id")
    List<TaskSetting> loadAllTaskSettings();

    @Query("SELECT * FROM task_settings ORDER BY id")
    LiveData<List<TaskSetting>> observeAllTaskSettings();

    /**
     * Returns a list, which is empty when no setting has that name and can hold several that share
     * it.
     */
    @Query("SELECT * FROM task_settings WHERE name = :name")
    List<TaskSetting> findTaskSettingsByName(String name);

    // Alarms and wake locks
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertAlarm(Alarm alarm);

    @Delete
    void deleteAlarm(Alarm alarm);

    /**
     * Alarms come back in ring-time order.
     */
    @Query("SELECT * FROM alarms ORDER BY time")
    List<Alarm> loadAllAlarms();

    @Query("SELECT * FROM alarms ORDER BY time")
    LiveData<List<Alarm>> observeAllAlarms();

    /**
     * Both time and name must match exactly, the time to the millisecond since it is stored as
     * epoch milliseconds; AppDatabase.hasAlarm turns this count into a yes or no.
     */
    @Query("SELECT COUNT(*) FROM alarms WHERE time = :time AND name = :name")
    int countAlarms(Date time, String name);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertWakeLock(WakeLock wakeLock);

    /**
     * Wake locks come back in time order, like alarms.
     */
    @Query("SELECT * FROM wake_locks ORDER BY time")
    List<WakeLock> loadAllWakeLocks();

    @Query("SELECT * FROM wake_locks ORDER BY time")
    LiveData<List<WakeLock>> observeAllWakeLocks();

    // Schedules, categories and old tasks
    @Query("SELECT * FROM schedules ORDER BY date")
    List<Schedule> loadAllSchedules();

    @Query("SELECT * FROM schedules ORDER BY date")
    LiveData<List<Schedule>> observeAllSchedules();

    /**
     * All schedules with that name, in date order.
     */
    @Query("SELECT * FROM schedules WHERE name = :name ORDER BY date")
    List<Schedule> findSchedulesByName(String name);

    @Query("SELECT * FROM schedules WHERE name = :name ORDER BY date")
    LiveData<List<Schedule>> observeSchedulesByName(String name);

    /**
     * Renames every schedule row with the old name in one statement; when no row has that name,
     * nothing changes.
     */
    @Query("UPDATE schedules SET name = :newName WHERE name = :oldName")
    void renameSchedule(String oldName, String newName);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertCategory(Category category);

    @Delete
    void deleteCategory(Category category);

    /**
     * Sorted by name for pickers, which list a Category through its toString.
     */
    @Query("SELECT * FROM categories ORDER BY name")
    List<Category> loadAllCategories();

    @Query("SELECT * FROM categories ORDER BY name")
    LiveData<List<Category>> observeAllCategories();

    /**
     * Exact name match; the result can be empty or hold several rows.
     */
    @Query("SELECT * FROM categories WHERE name = :name")
    List<Category> findCategoriesByName(String name);

    @Query("SELECT * FROM categories WHERE name = :name")
    LiveData<List<Category>> observeCategoriesByName(String name);

    @Query("SELECT * FROM old_tasks")
    List<OldTask> loadAllOldTasks();

    /**
     * Returns null when no row has that id.
     */
    @Query("SELECT * FROM old_tasks WHERE id = :id")
    OldTask findOldTaskById(int id);

    /**
     * With no ORDER BY, LIMIT 1 returns any one of the rows sharing the name; null when there is
     * none.
     */
    @Query("SELECT * FROM old_tasks WHERE name = :name LIMIT 1")
    OldTask findOldTaskByName(String name);

    // Templates
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertEventTemplate(EventTemplate template);

    /**
     * Changes only an existing row, so new templates go through insertEventTemplate.
     */
    @Update
    void updateEventTemplate(EventTemplate template);

    @Query("SELECT * FROM event_templates")
    List<EventTemplate> loadAllEventTemplates();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertReminderTemplate(ReminderTemplate template);

    @Update
    void updateReminderTemplate(ReminderTemplate template);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertTaskTemplate(TaskTemplate template);

    @Update
    void updateTaskTemplate(TaskTemplate template);

    @Query("SELECT * FROM task_templates")
    List<TaskTemplate> loadAllTaskTemplates();
}
