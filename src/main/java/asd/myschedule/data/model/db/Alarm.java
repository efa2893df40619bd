/*
 * Room entity for the alarms table. Room builds and reads it through the empty constructor, the
 * getters and the setters. The @Ignore constructor fills every column at once for code that builds
 * an alarm itself. Its Date time is kept as epoch milliseconds by AppDatabase's converters, and
 * countAlarms matches it exactly together with the name.
 */
package asd.myschedule.data.model.db;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * A wake-up alarm. Also carried as JSON in WakeLock.data when a notification rings as an alarm.
 * findAlarm hands it out with time set to the ring time on the requested day.
 */
@Entity(tableName = "alarms")
public class Alarm {
    /**
     * With autoGenerate, an id of 0 makes SQLite assign a new key on insert. Because insertAlarm
     * replaces on conflict, a nonzero id that already exists overwrites that row.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;

    private String name;
    /**
     * The ring time; countAlarms and hasAlarm compare it to the millisecond.
     */
    private Date time;
    private boolean enabled;
    private String repeatRecurrenceString;
    private String repeatReadable;
    /**
     * Boxed, so unlike enabled it can be null when never set.
     */
    private Boolean vibrate;
    private String ringtoneUri;
    private String alarmType;

    public Alarm() {
    }

    @Ignore
    public Alarm(int id, String name, Date time, boolean enabled, String repeatRecurrenceString,
                 String repeatReadable, Boolean vibrate, String ringtoneUri, String alarmType) {
        this.id = id;
        this.name = name;
        this.time = time;
        this.enabled = enabled;
        this.repeatRecurrenceString = repeatRecurrenceString;
        this.repeatReadable = repeatReadable;
        this.vibrate = vibrate;
        this.ringtoneUri = ringtoneUri;
        this.alarmType = alarmType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getTime() {
        return time;
    }

    /**
     * findAlarm relies on this setter to move the ring time onto the requested day.
     */
    public void setTime(Date time) {
        this.time = time;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getRepeatRecurrenceString() {
        return repeatRecurrenceString;
    }

    public void setRepeatRecurrenceString(String repeatRecurrenceString) {
        this.repeatRecurrenceString = repeatRecurrenceString;
    }

    public String getRepeatReadable() {
        return repeatReadable;
    }

    public void setRepeatReadable(String repeatReadable) {
        this.repeatReadable = repeatReadable;
    }

    public Boolean getVibrate() {
        return vibrate;
    }

    public void setVibrate(Boolean vibrate) {
        this.vibrate = vibrate;
    }

    public String getRingtoneUri() {
        return ringtoneUri;
    }

    public void setRingtoneUri(String ringtoneUri) {
        this.ringtoneUri = ringtoneUri;
    }

    public String getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(String alarmType) {
        this.alarmType = alarmType;
    }
}
