/*
 * Room entity for the instances table: one occurrence carrying fields with the same names as those
 * on Event, NewTask and Reminder, plus per-occurrence flags for scheduling, completion, deletion
 * and manual edits. Room builds rows through the no-arg constructor and setters. The full
 * constructor never sets id, so those objects insert as new rows, and clone gives a shallow copy
 * that keeps the id. The parent objects sit in transient fields that Room ignores, so they reach
 * neither the database nor Java serialization.
 */
package asd.myschedule.data.model.db.newdb;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.io.Serializable;
import java.util.Date;

/**
 * One dated occurrence of an Event, a NewTask or a Reminder (type "Event", "Task" or "Reminder").
 * refId is the parent's refId; for device-calendar rows it is the calendar event id in decimal.
 *
 * ScheduleActionHandler.findChangedFields compares the fields declared here by reflection and
 * excludes "id", "isScheduled", "isComplete", "deletionDate", "isDeleted" and
 * "isManuallyModified" by name, so those field names must stay exactly as they are.
 */
@Entity(tableName = "instances", indices = {@Index("refId")})
public class Instance implements Cloneable, Serializable {
    // The full constructor never assigns this, so rows built with it keep 0 and get a new
    // generated key on insert, whereas clone keeps the original id.
    @PrimaryKey(autoGenerate = true)
    private int id;

    // Every occurrence of one parent shares this string, so the index on it is not unique and only
    // speeds up lookups by this column.
    private String refId;
    private String type;
    private String title;
    private String note;
    private Date startTime;
    private Date endTime;
    // Epoch 0 means "no preferred time".
    private Date startTimePreference;
    private Date endTimePreference;
    // Boxed with no default here, unlike NewTask where it starts FALSE. An Instance from the
    // no-arg constructor therefore holds null until set, and unboxing that null throws
    // NullPointerException.
    private Boolean scheduleIfPreferredTimeNotAvailable;
    private Date dueDate;
    // Milliseconds.
    private long duration;
    private String repeatRecurrenceString;
    private String repeatReadable;
    private int priority;
    private String category;
    private String imageUrl;
    private String color;
    private Date skippedTill;
    // Also boxed with no default here, while NewTask starts it FALSE. Copying a NewTask's value
    // keeps it non-null, but an Instance built with the no-arg constructor holds null.
    private Boolean splittable;
    // Null-checked by callers: null and false both mean "not from the device calendar".
    private Boolean external;
    // The four flags below are unboxed by their callers, so they are never null.
    @NonNull
    private Boolean isScheduled = Boolean.FALSE;
    @NonNull
    private Boolean isComplete = Boolean.FALSE;
    private Date deletionDate;
    @NonNull
    private Boolean isDeleted = Boolean.FALSE;
    @NonNull
    private Boolean isManuallyModified = Boolean.FALSE;
    // Nothing in this class fills this field; the full constructor takes it as given and the
    // no-arg constructor leaves it null.
    private Date createdAt;
    // Whether the instance was exported to the device calendar; no caller reads it.
    private Boolean isExported = Boolean.FALSE;

    // Parent links: not stored, not serialized. Whoever loads an Instance attaches its parent.
    @Ignore
    private transient NewTask newTask;
    @Ignore
    private transient Event event;
    @Ignore
    private transient Reminder reminder;

    public Instance() {
    }

    // Room skips this constructor because of its Ignore annotation. The arguments are positional,
    // so swapping two of the many adjacent Date or Boolean parameters compiles without error.
    @Ignore
    public Instance(String refId, String type, String title, String note,
                    Date startTime, Date endTime,
                    Date startTimePreference, Date endTimePreference,
                    Boolean scheduleIfPreferredTimeNotAvailable, Date dueDate, long duration,
                    String repeatRecurrenceString, String repeatReadable,
                    int priority, String category, String imageUrl, String color, Date skippedTill,
                    Boolean splittable, Boolean external,
                    Boolean isScheduled, Boolean isComplete, Date deletionDate, Boolean isDeleted,
                    Boolean isManuallyModified, Date createdAt, Boolean isExported) {
        this.refId = refId;
        this.type = type;
        this.title = title;
        this.note = note;
        this.startTime = startTime;
        this.endTime = endTime;
        this.startTimePreference = startTimePreference;
        this.endTimePreference = endTimePreference;
        this.scheduleIfPreferredTimeNotAvailable = scheduleIfPreferredTimeNotAvailable;
        this.dueDate = dueDate;
        this.duration = duration;
        this.repeatRecurrenceString = repeatRecurrenceString;
        this.repeatReadable = repeatReadable;
        this.priority = priority;
        this.category = category;
        this.imageUrl = imageUrl;
        this.color = color;
        this.skippedTill = skippedTill;
        this.splittable = splittable;
        this.external = external;
        // Each flag argument replaces its FALSE default as given; a null here leaves a NonNull
        // flag null, and unboxing it later throws NullPointerException.
        this.isScheduled = isScheduled;
        this.isComplete = isComplete;
        this.deletionDate = deletionDate;
        this.isDeleted = isDeleted;
        this.isManuallyModified = isManuallyModified;
        this.createdAt = createdAt;
        this.isExported = isExported;
    }

    /**
     * Shallow copy that keeps id, so saving the copy overwrites the original row.
     */
    @Override
    public Instance clone() {
        // super.clone copies every field as is, the transient parent links included. The Date
        // objects are shared with the original, so calling setTime on the copy's Date also changes
        // the original.
        try {
            return (Instance) super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot be reached because the class implements Cloneable; the AssertionError
            // keeps the method free of a checked exception.
            throw new AssertionError(e);
        }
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    // A Date whose getTime() is 0 is the no-preference marker, so test for getTime() == 0 as well
    // as for null.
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

    // Milliseconds: a 90-minute occurrence is 90 × 60 × 1000 = 5,400,000. The long type matters,
    // because an int would overflow past 2,147,483,647 ms, which is about 24.8 days.
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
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
    public Boolean getScheduled() {
        return isScheduled;
    }

    public void setScheduled(@NonNull Boolean scheduled) {
        this.isScheduled = scheduled;
    }

    @NonNull
    public Boolean getComplete() {
        return isComplete;
    }

    public void setComplete(@NonNull Boolean complete) {
        this.isComplete = complete;
    }

    public Date getDeletionDate() {
        return deletionDate;
    }

    public void setDeletionDate(Date deletionDate) {
        this.deletionDate = deletionDate;
    }

    @NonNull
    public Boolean getDeleted() {
        return isDeleted;
    }

    public void setDeleted(@NonNull Boolean deleted) {
        this.isDeleted = deleted;
    }

    @NonNull
    public Boolean getManuallyModified() {
        return isManuallyModified;
    }

    public void setManuallyModified(@NonNull Boolean manuallyModified) {
        this.isManuallyModified = manuallyModified;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    // This field has no NonNull annotation, and the full constructor or the setter can set it to
    // null, so unlike the four flags above it may return null.
    public Boolean getExported() {
        return isExported;
    }

    public void setExported(Boolean exported) {
        this.isExported = exported;
    }

    // Returns null on any Instance that no caller has attached a parent to, including one just
    // read from Room or deserialized, so check it before dereferencing.
    public NewTask getNewTask() {
        return newTask;
    }

    public void setNewTask(NewTask newTask) {
        this.newTask = newTask;
    }

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public Reminder getReminder() {
        return reminder;
    }

    public void setReminder(Reminder reminder) {
        this.reminder = reminder;
    }
}
