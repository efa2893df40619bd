/*
 * Room entity for the schedules table: an auto-keyed row holding a name and a date, exposed
 * through plain getters and setters that do no checking of their own.
 */
package asd.myschedule.data.model.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * A named schedule on one date (findSchedulesByName, renameSchedule, observeAllSchedules).
 */
@Entity(tableName = "schedules")
public class Schedule {
    /**
     * An id of 0 marks an unsaved row, and Room stores such a row under a newly generated key on
     * insert.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;

    private String name;
    private Date date;

    public Schedule() {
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

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
