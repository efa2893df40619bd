package asd.myschedule.data.model.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A user category of items; Instance.category and the filters hold its name.
 */
@Entity(tableName = "categories")
public class Category {
    @PrimaryKey(autoGenerate = true)
    private int id;

    private String name;

    public Category() {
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

    /**
     * The name, as pickers list it.
     */
    @Override
    public String toString() {
        return name;
    }
}
