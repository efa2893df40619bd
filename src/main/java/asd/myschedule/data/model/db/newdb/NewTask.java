/*
 * Room entity for the new_tasks table: a task defined by duration, an optional preferred time
 * window, a due date, priority and category rather than by fixed start and end times. Each getter
 * returns its field and each setter replaces it with no checks. It has no startTime field, so
 * createdAt is the only time anchor it stores besides the preference and due dates.
 */
package asd.myschedule.data.model.db.newdb;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * A flexible task. It recurs from createdAt; each occurrence becomes an Instance of type "Task"
 * (carrying this task's refId) that the scheduler places into free time.
 */
@Entity(tableName = "new_tasks")
public class NewTask {
    /**
     * 0 until inserted; Room stores a row with id 0 under a newly generated key.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;

    /**
     * A string key separate from id; Instance rows store the same string in their indexed refId
     * column.
     */
    private String refId;
    private String title;
    private String note;
    /**
     * This class never sets it, so a new NewTask holds null here until a caller sets it.
     */
    private Date createdAt;
    private String repeatRecurrenceString;
    private String repeatReadable;
    // Epoch 0 means "no preferred time".
    private Date startTimePreference;
    /**
     * Pairs with startTimePreference. Test each with getTime() == 0 for the no-preference marker,
     * and also allow for null when neither has been set.
     */
    private Date endTimePreference;
    /**
     * Starts FALSE, but it is boxed with no NonNull annotation, so the setter can store null, and
     * unboxing that null throws NullPointerException.
     */
    private Boolean scheduleIfPreferredTimeNotAvailable = Boolean.FALSE;
    /**
     * Null when no due date is set; nothing in this class relates it to createdAt or duration.
     */
    private Date dueDate;
    // Milliseconds.
    private long duration;
    private int priority;
    private String category;
    private String imageUrl;
    private String color;
    private Date skippedTill;
    /**
     * Same FALSE default and the same null rule as the flag above.
     */
    private Boolean splittable = Boolean.FALSE;
    /**
     * Boxed with no default, so a new NewTask holds null; compare it with Boolean.TRUE instead of
     * unboxing it.
     */
    private Boolean external;
    /**
     * Starts FALSE so that a fresh NewTask satisfies the non-null column without a setter call.
     */
    @NonNull
    private Boolean isDeleted = Boolean.FALSE;
    private Date deletionDate;

    public NewTask() {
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

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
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

    public Date getStartTimePreference() {
        return startTimePreference;
    }

    public void setStartTimePreference(Date startTimePreference) {
        this.startTimePreference = startTimePreference;
    }

    public Date getEndTimePreference() {
        return endTimePreference;
    }

    public void setEndTimePreference(Date endTimePreference) {
        this.endTimePreference = endTimePreference;
    }

    public Boolean getScheduleIfPreferredTimeNotAvailable() {
        return scheduleIfPreferredTimeNotAvailable;
    }

    public void setScheduleIfPreferredTimeNotAvailable(Boolean scheduleIfPreferredTimeNotAvailable) {
        this.scheduleIfPreferredTimeNotAvailable = scheduleIfPreferredTimeNotAvailable;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    /**
     * Milliseconds: a 45-minute task is 45 × 60 × 1000 = 2,700,000, and the long type keeps tasks
     * longer than about 24.8 days from overflowing.
     */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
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

    public Boolean getSplittable() {
        return splittable;
    }

    public void setSplittable(Boolean splittable) {
        this.splittable = splittable;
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
