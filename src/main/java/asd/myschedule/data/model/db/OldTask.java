package asd.myschedule.data.model.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A task of the old data model, looked up by id or by name.
 */
@Entity(tableName = "old_tasks")
public class OldTask {
    @PrimaryKey(autoGenerate = true)
    private int id;

    private String name;

    public OldTask() {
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
}
