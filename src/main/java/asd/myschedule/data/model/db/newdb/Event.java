/*
 * Room entity for the events table: an item with a fixed start and end, recurrence text, category,
 * display fields and deletion state. Each getter returns its field and each setter replaces it
 * unchanged. The class itself enforces no rule, such as endTime falling after startTime.
 */
package asd.myschedule.data.model.db.newdb;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * A fixed-time item. Each occurrence of its recurrence (from startTime) becomes an Instance of
 * type "Event" spanning endTime - startTime; those Instances carry this event's refId.
 */
@Entity(tableName = "events")
public class Event {
    /**
     * The no-arg constructor leaves this at 0, so inserting a new Event lets Room pick the key,
     * while a non-zero id makes the insert target that key.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;

    /**
     * A string key separate from id; Instance rows store the same string in their indexed refId
     * column to point back at this event.
     */
    private String refId;
    private String title;
    private String note;
    private Date startTime;
    /**
     * The setters keep the caller's Date object rather than a copy, so mutating that object later
     * also moves this event's start or end.
     */
    private Date endTime;
    private String repeatRecurrenceString;
    private String repeatReadable;
    private String category;
    private String imageUrl;
    private String color;
    private Date skippedTill;
    /**
     * Boxed and without a default, so it is null on a new Event; compare it with Boolean.TRUE
     * instead of unboxing it, because unboxing null throws NullPointerException.
     */
    private Boolean external;
    /**
     * Starts FALSE so that a fresh Event satisfies the non-null column without a setter call.
     */
    @NonNull
    private Boolean isDeleted = Boolean.FALSE;
    private Date deletionDate;

    public Event() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRefId() {
        return refId;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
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

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Date getSkippedTill() {
        return skippedTill;
    }

    public void setSkippedTill(Date skippedTill) {
        this.skippedTill = skippedTill;
    }

    public Boolean getExternal() {
        return external;
    }

    public void setExternal(Boolean external) {
        this.external = external;
    }

    @NonNull
    public Boolean getDeleted() {
        return isDeleted;
    }

    /**
     * The NonNull annotation is not checked at run time; passing null stores null, and writing the
     * row then fails.
     */
    public void setDeleted(@NonNull Boolean deleted) {
        this.isDeleted = deleted;
    }

    public Date getDeletionDate() {
        return deletionDate;
    }

    public void setDeletionDate(Date deletionDate) {
        this.deletionDate = deletionDate;
    }
}
