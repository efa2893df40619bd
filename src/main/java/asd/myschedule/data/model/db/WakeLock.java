package asd.myschedule.data.model.db;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * A scheduled trigger (alarm, task/event/reminder notification or auto backup), carried as JSON
 * in the "EXTRA_DATA" extra of the wake-lock broadcast. data is the notification text, or an
 * Alarm's JSON when the notification rings as an alarm.
 */
@Entity(tableName = "wake_locks")
public class WakeLock {
    @PrimaryKey(autoGenerate = true)
    private int id;

    private String name;
    // "wake_lock_type_alarm", "wake_lock_type_task_notification", ...
    private String type;
    private String data;
    private Date time;
    // Whether the trigger is armed, from AppUtils.getWakeLockFlag(state, syncEnabled).
    private boolean enabled;

    public WakeLock() {
    }

    @Ignore
    public WakeLock(int id, String name, String type, String data, Date time, boolean enabled) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.data = data;
        this.time = time;
        this.enabled = enabled;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        return "WakeLock{id=" + id + ", name='" + name + "', type='" + type + "', time=" + time
                + ", enabled=" + enabled + ", data='" + data + "'}";
    }
}
