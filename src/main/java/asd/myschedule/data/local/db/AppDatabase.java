/*
 * Declares the Room database over thirteen entity tables with a single DAO. Converters let Room
 * keep Date values as long columns and string lists as one newline-joined text column. hasAlarm
 * answers by counting exact matches through that DAO.
 */
package asd.myschedule.data.local.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverter;
import androidx.room.TypeConverters;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The app's Room database. Dates are stored as epoch milliseconds.
 */
@Database(entities = {Alarm.class, Category.class, OldTask.class, Schedule.class, TaskSetting.class,
        WakeLock.class, Event.class, EventTemplate.class, Instance.class, NewTask.class, Reminder.class,
        ReminderTemplate.class, TaskTemplate.class}, version = 1, exportSchema = false)
@TypeConverters(AppDatabase.Converters.class)
public abstract class AppDatabase extends RoomDatabase {
    public abstract ScheduleRoomDao scheduleDao();

    /**
     * Whether an alarm with this name rings at exactly this time.
     */
    public boolean hasAlarm(Date time, String name) {
        // Any number of matching rows counts, so duplicates still give true. The query runs
        // synchronously, and Room refuses main-thread queries by default.
        return scheduleDao().countAlarms(time, name) > 0;
    }

    public static class Converters {
        @TypeConverter
        public static Long fromDate(Date date) {
            // A null Date maps to a null column and back, so an unset date stays empty.
            return date == null ? null : date.getTime();
        }

        @TypeConverter
        public static Date toDate(Long millis) {
            return millis == null ? null : new Date(millis);
        }

        @TypeConverter
        public static String fromList(List<String> list) {
            // Elements are joined by newline: ["a","b"] is stored as "a\nb", and an empty list is
            // stored as an empty string.
            return list == null ? null : String.join("\n", list);
        }

        @TypeConverter
        public static List<String> toList(String text) {
            // Both null and an empty string read back as an empty, mutable list, so callers never
            // get null from a stored list.
            return text == null || text.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(text.split("\n")));
        }
    }
}
