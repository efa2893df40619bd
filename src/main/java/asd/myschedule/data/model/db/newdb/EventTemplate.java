package asd.myschedule.data.model.db.newdb;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A stored template. Nothing reads its members; the DAO only inserts,
 * updates and loads all of them.
 */
@Entity(tableName = "event_templates")
public class EventTemplate {
    @PrimaryKey(autoGenerate = true)
    private int id;

    private String title;

    public EventTemplate() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
