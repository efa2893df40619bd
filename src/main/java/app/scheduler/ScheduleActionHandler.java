/*
 * Carries out user edits on scheduled instances (tasks, events and reminders) and reports each
 * outcome as an integer result code. Each public *Async method queues a private worker on the
 * background executor. The worker validates or changes the instance, persists it through
 * ScheduleService, usually sets the RESCHEDULE_REQUIRED preference, and calls the callback. Series
 * edits and deletes fetch every instance sharing a refId, and series edits replay the changed
 * fields onto each one through reflection (findChangedFields, then cloneWithChanges). A separate
 * path queries the device calendars through CalendarContract and posts the results as a map on the
 * main thread.
 */
package app.scheduler;

import listeners.MapCallback;

import utils.ColorUtils;
import utils.DateFormatter;
import utils.RecurrenceUtils;
import utils.TimeUtils;

import app.callbacks.ScheduleActionCallback;

import app.schedule.data.ScheduleService;

import app.config.AppExecutors;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.CalendarContract;

import asd.myschedule.data.model.db.TaskSetting;
import asd.myschedule.data.model.db.newdb.Event;
import asd.myschedule.data.model.db.newdb.Instance;
import asd.myschedule.data.model.db.newdb.NewTask;
import asd.myschedule.data.model.db.newdb.Reminder;
import asd.myschedule.data.model.others.ScheduleActionResult;
import asd.myschedule.data.model.others.calendar.CalenderItem;
import asd.myschedule.ui.common.preferences.data.PreferenceData;

import logging.Logger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import com.annimon.stream.Stream;

/**
 * Holds no per-call state beyond its two collaborators. Each operation works on the objects passed
 * in and mutates them in place before saving. Most workers call the callback on the background
 * thread, while toggleManuallyModified and loadCalendars post to the main thread.
 */
public class ScheduleActionHandler {

    /**
     * Map key under which loadCalendars posts the list of "display (account)" labels; whoever
     * reads the map must use this same value.
     */
    public final String displayNameKey = "googleCalendarDisplayName";
    private final String logTag = "ScheduleActionUtils";
    /**
     * Map key for the list of calendar ids (longs), index-aligned with the labels and colors
     * lists.
     */
    public String calendarIdsKey = "googleCalendarIds";
    public String calendarColorsKey = "googleCalendarColors";
    /**
     * Map key for the exception message when the calendar query fails; when it is present, the
     * three list keys are absent.
     */
    public String calendarErrorKey = "googleCalendarErrorMessage";
    /**
     * Every read and write goes through this service, including the RESCHEDULE_REQUIRED preference
     * flag.
     */
    private final ScheduleService dataStore;
    /**
     * Supplies the background executor used by every *Async method and the main-thread executor
     * used for some callbacks.
     */
    private final AppExecutors executor;

    public ScheduleActionHandler(ScheduleService dataStore, AppExecutors executor) {
        this.dataStore = dataStore;
        this.executor = executor;
    }

    /**
     * Formats a calendar label with display name and account name.
     */
    private String formatCalendarLabel(String displayName, String accountName) {
        // Builds labels such as "Home (primary)" for display name "Home" and account "primary".
        return displayName + " (" + accountName + ")";
    }

    /**
     * Validates the instance and saves its underlying task, event or reminder.
     */
    private void saveInstance(Instance instance, ScheduleActionCallback callback) {
        // Reports 2 on success and 3 on any exception. A nonzero validation code such as 42 for a
        // blank title is passed through unchanged and nothing is saved. This path does not set
        // RESCHEDULE_REQUIRED.
        try {
            int validationCode = validateInstance(instance);

            if (validationCode == 0) {
                if ("Task".equals(instance.getType())) {
                    // Tasks and reminders are saved with insert calls, while events go through
                    // updateEvent.
                    getRepository().insertNewTask(instance.getNewTask());
                } else if ("Event".equals(instance.getType())) {
                    getRepository().updateEvent(instance.getEvent());
                } else if ("Reminder".equals(instance.getType())) {
                    getRepository().insertReminder(instance.getReminder());
                } else {
                    // An unrecognised type is turned into an exception so it is reported through
                    // the catch as code 3.
                    throw new IllegalArgumentException("Handle your type here");
                }

                callback.onResult(new ScheduleActionResult(2, ""));
            } else {
                callback.onResult(new ScheduleActionResult(validationCode, ""));
            }
        } catch (Exception e) {
            callback.onResult(new ScheduleActionResult(3, e.getMessage()));
        }
    }

    /**
     * Updates manual activation state of tasks.
     */
    private void updateManualActivation(
            List tasks, TaskSetting selectedTask, Date activationDate, ScheduleActionCallback callback) {
        try {
            // Matching is by name, not identity. The date is set on selectedTask itself, and every
            // non-matching task in the list is reset with the same date.
            for (int i = 0; i < tasks.size(); i++) {
                TaskSetting task = (TaskSetting) tasks.get(i);
                if (selectedTask.getName().equals(task.getName())) {
                    selectedTask.setManuallyActivateOn(activationDate);
                } else {
                    task.resetManuallyActivateOn(activationDate);
                }
            }

            // The whole list is written back after the loop so all flag changes are saved in one
            // call. A null selected name or a non-TaskSetting element throws and is reported as
            // code 1.
            getRepository().saveTaskSettings(tasks);
            callback.onResult(new ScheduleActionResult(0, ""));
        } catch (Exception e) {
            callback.onResult(new ScheduleActionResult(1, e.getMessage()));
        }
    }

    /**
     * Deletes a single instance, or the matching instances of its series
     * together with the underlying task, event or reminder.
     */
    private void deleteInstanceOrSeries(
            int scope, Instance instance, ScheduleActionCallback callback) {
        try {
            // Scope 0 deletes this instance only, scope 2 the whole series, and any other value
            // this instance and the later ones.
            if (scope == 0) {
                // A single delete is soft: the instance is flagged and stamped, then re-inserted,
                // so it stays in storage marked deleted.
                instance.setDeleted(Boolean.TRUE);
                instance.setDeletionDate(new Date());
                getRepository().insertInstance(instance);
                // Marks that the schedule must be recomputed after this change; the other mutating
                // workers set the same flag.
                getRepository().putBoolean(PreferenceData.RESCHEDULE_REQUIRED.toString(), Boolean.TRUE);
            } else {
                boolean wholeSeries = 2 == scope;

                // Example with scope 1 and the clicked instance starting Tuesday 10:00: the Monday
                // sibling is kept, while the Tuesday and Wednesday siblings are marked deleted.
                // The clicked instance as stored is included because equal starts pass the filter.
                List seriesInstances = Stream.of(getRepository().getInstancesByRefId(instance.getRefId()))
                        .filter((given) -> isStartNotBefore(wholeSeries, instance, given))
                        .map((given) -> markDeleted(given))
                        .toList();

                getRepository().saveInstances(seriesInstances);
                getRepository().putBoolean(PreferenceData.RESCHEDULE_REQUIRED.toString(), Boolean.TRUE);

                // For scope 1 and scope 2 alike, the parent event, task or reminder is also
                // soft-deleted with the current date.
                if ("Event".equals(instance.getType())) {
                    Event event = instance.getEvent();
                    event.setDeleted(Boolean.TRUE);
                    event.setDeletionDate(new Date());
                    getRepository().updateEvent(event);
                } else if ("Task".equals(instance.getType())) {
                    NewTask task = instance.getNewTask();
                    task.setDeleted(Boolean.TRUE);
                    task.setDeletionDate(new Date());
                    getRepository().insertNewTask(task);
                } else if ("Reminder".equals(instance.getType())) {
                    Reminder reminder = instance.getReminder();
                    reminder.setDeleted(Boolean.TRUE);
                    reminder.setDeletionDate(new Date());
                    getRepository().insertReminder(reminder);
                } else {
                    throw new IllegalArgumentException("Handle your type here");
                }
            }

            // 9 means the deletion succeeded and 10 carries the exception message.
            callback.onResult(new ScheduleActionResult(9, ""));
        } catch (Exception e) {
            callback.onResult(new ScheduleActionResult(10, e.getMessage()));
        }
    }

    /**
     * Moves an instance by the given time delta.
     */
    private void moveInstance(
            Instance instance, long deltaMillis, ScheduleActionCallback callback) {
        try {
            // checkConflicts only ever yields 0 or 22. A conflict does not block the move; it only
            // changes the success code below.
            int conflictCode = checkConflicts(instance, deltaMillis);
            if (conflictCode != 0 && conflictCode != 22) {
                callback.onResult(new ScheduleActionResult(conflictCode, ""));
                return;
            }

            instance.setManuallyModified(Boolean.TRUE);
            // Both ends shift by the same delta, so the duration is kept. For example, 09:00–10:00
            // with a delta of 1,800,000 ms becomes 09:30–10:30, and a negative delta moves the
            // instance earlier.
            long updatedStart = instance.getStartTime().getTime() + deltaMillis;
            long updatedEnd = instance.getEndTime().getTime() + deltaMillis;

            instance.setStartTime(new Date(updatedStart));
            instance.setEndTime(new Date(updatedEnd));

            getRepository().insertInstance(instance);
            getRepository().putBoolean(PreferenceData.RESCHEDULE_REQUIRED.toString(), Boolean.TRUE);

            // Reminders always report 20, even when a conflict was found. Other types report 48
            // when an overlapping event exists and 20 otherwise.
            if ("Reminder".equals(instance.getType())) {
                callback.onResult(new ScheduleActionResult(20, ""));
            } else {
                callback.onResult(new ScheduleActionResult(conflictCode == 22 ? 48 : 20, ""));
            }
        } catch (Exception e) {
            callback.onResult(new ScheduleActionResult(21, e.getMessage()));
        }
    }

    /**
     * Resizes an instance by changing its end time.
     */
    private void resizeInstance(
            Instance instance, long deltaMillis, ScheduleActionCallback callback) {
        try {
            instance.setManuallyModified(Boolean.TRUE);
            // Only the end moves, so 09:00–10:00 with a delta of 900,000 ms becomes 09:00–10:15.
            // The delta is echoed in the code-14 result.
            long updatedEnd = instance.getEndTime().getTime() + deltaMillis;

            instance.setEndTime(new Date(updatedEnd));

            getRepository().insertInstance(instance);
            getRepository().putBoolean(PreferenceData.RESCHEDULE_REQUIRED.toString(), Boolean.TRUE);
            callback.onResult(new ScheduleActionResult(14, deltaMillis));
        } catch (Exception e) {
            callback.onResult(new ScheduleActionResult(15, e.getMessage()));
        }
    }

    /**
     * Moves the dragged instance next to the target instance and saves it.
     */
    private void dragInstance(
            CalenderItem item, CalenderItem targetItem, ScheduleActionCallback callback) {
        try {
            Instance draggedInstance = item.getInstance();
            Instance targetInstance = targetItem.getInstance();

            // The duration is measured before either time is overwritten, so the moved instance
            // keeps its length.
            long durationMillis = draggedInstance.getEndTime().getTime()
                    - draggedInstance.getStartTime().getTime();

            // A dragged instance that started earlier is placed directly after the target;
            // otherwise it takes the target's start. For example, dragged 08:00–08:30 onto target
            // 09:00–10:00 gives 10:00–10:30. Dragged 11:00–11:30 onto the same target gives
            // 09:00–09:30.
            if (draggedInstance.getStartTime().getTime() < targetInstance.getStartTime().getTime()) {
                draggedInstance.setStartTime(targetInstance.getEndTime());
                draggedInstance.setEndTime(new Date(
                        targetInstance.getEndTime().getTime() + durationMillis));
            } else {
                draggedInstance.setStartTime(targetInstance.getStartTime());
                draggedInstance.setEndTime(new Date(
                        targetInstance.getStartTime().getTime() + durationMillis));
            }

            // Only tasks are flagged as manually modified here; events and reminders keep their
            // flag as it was.
            if ("Task".equals(draggedInstance.getType())) {
                draggedInstance.setManuallyModified(Boolean.TRUE);
            }

            Logger.debug("handleDragNDrop: " + DateFormatter.formatDateTime(
                    draggedInstance.getStartTime().getTime()));
            Logger.debug("handleDragNDrop: " + draggedInstance.getManuallyModified());
            Logger.debug("handleDragNDrop: " + draggedInstance.getType());
            Logger.debug("handleDragNDrop: fromInstance : " + draggedInstance.getTitle());
            Logger.debug("handleDragNDrop: toInstance : " + targetInstance.getTitle());

            // Unlike move and resize, this path saves the instance without setting
            // RESCHEDULE_REQUIRED and reports 0 with the text "Success".
            getRepository().insertInstance(draggedInstance);
            callback.onResult(new ScheduleActionResult(0, "Success"));
        } catch (Exception e) {
            callback.onResult(new ScheduleActionResult(1, e.getMessage()));
        }
    }

    /**
     * Postpones a non-repeating instance by one day; repeating instances
     * are handed to the repository.
     */
    private void shiftInstance(Instance instance, ScheduleActionCallback callback) {
        try {
            // Only the exact string "RRULE:FREQ=NONE" counts as non-repeating. Such an instance
            // has both ends advanced by 86,400,000 ms, so 09:00–10:00 on one day becomes
            // 09:00–10:00 on the next.
            if ("RRULE:FREQ=NONE".equals(instance.getRepeatRecurrenceString())) {
                instance.setStartTime(new Date(
                        instance.getStartTime().getTime()
                                + TimeUnit.DAYS.toMillis(1L)));
                instance.setEndTime(new Date(
                        instance.getEndTime().getTime()
                                + TimeUnit.DAYS.toMillis(1L)));
                getRepository().insertInstance(instance);
            } else {
                // Any other recurrence string, including null, is handed to the repository's
                // postpone logic instead of being shifted here.
                getRepository().postponeInstance(instance);
            }

            getRepository().putBoolean(PreferenceData.RESCHEDULE_REQUIRED.toString(), Boolean.TRUE);
            callback.onResult(new ScheduleActionResult(0, ""));
        } catch (Exception e) {
            callback.onResult(new ScheduleActionResult(1, e.getMessage()));
        }
    }

    /**
     * Loads the device calendars and posts their ids, labels and colors,
     * or the error message, to the callback.
     */
    private void loadCalendars(ContentResolver contentResolver, MapCallback callback) {
        // Created outside the try so the finally block can post it, and close the cursor, on both
        // success and failure.
        Map calendarSettings = new HashMap();
        Cursor cursor = null;

        try {
            // The column order here fixes the indexes read below: 0 id, 1 account name, 2 display
            // name, 3 color, 4 name.
            String[] projection = new String[]{
                    CalendarContract.Calendars._ID,
                    CalendarContract.Calendars.ACCOUNT_NAME,
                    CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                    CalendarContract.Calendars.CALENDAR_COLOR,
                    CalendarContract.Calendars.NAME
            };

            cursor = contentResolver.query(
                    CalendarContract.Calendars.CONTENT_URI, projection, null, null, null);

            List calendarNames = new ArrayList();
            List calendarIds = new ArrayList();
            List calendarColors = new ArrayList();

            // The three lists grow together, so index i in each describes the same calendar. If
            // the query returns null, this call throws and the error path runs.
            while (cursor.moveToNext()) {
                long calendarId = cursor.getLong(0);
                String displayName = cursor.getString(2);
                String accountName = cursor.getString(1);
                String calendarName = cursor.getString(4);
                // The stored color is an int and is converted to a hex string before being posted.
                String calendarColor = ColorUtils.toHexColor(cursor.getInt(3));

                calendarNames.add(formatCalendarLabel(displayName, accountName));
                calendarIds.add(calendarId);
                calendarColors.add(calendarColor);

                Logger.forTag("calendarTest").log("calID: " + calendarId);
                Logger.forTag("calendarTest").log("displayName: " + displayName);
                Logger.forTag("calendarTest").log("accountName: " + accountName);
                Logger.forTag("calendarTest").log("color: " + calendarColor);
                Logger.forTag("calendarTest").log("name: " + calendarName);
            }

            // The lists are put only after the loop completes, so a failure mid-loop leaves only
            // the error key in the map.
            calendarSettings.put(calendarIdsKey, calendarIds);
            calendarSettings.put(displayNameKey, calendarNames);
            calendarSettings.put(calendarColorsKey, calendarColors);
        } catch (Exception e) {
            calendarSettings.put(calendarErrorKey, e.getMessage());
        } finally {
            // Posting happens in the finally block, so the callback runs on the main thread
            // whether or not the query succeeded. The cursor is closed afterwards, once all values
            // have been copied into the lists.
            getExecutor().mainThread().execute(() -> notifyCallback(callback, calendarSettings));
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Runs on the main thread from loadCalendars; the map holds either the three lists or only the
     * error message.
     */
    private static void notifyCallback(MapCallback callback, Map calendarSettings) {
        callback.onResult(calendarSettings);
    }

    /**
     * Toggles the completion state of a single instance.
     */
    private void toggleComplete(Instance instance, ScheduleActionCallback callback) {
        try {
            // Flips the stored flag, persists the instance and reports 12 on success or 13 with
            // the exception message, calling the callback from the background thread.
            instance.setComplete(!instance.getComplete());
            getRepository().insertInstance(instance);
            getRepository().putBoolean(PreferenceData.RESCHEDULE_REQUIRED.toString(), Boolean.TRUE);
            callback.onResult(new ScheduleActionResult(12, ""));
        } catch (Exception e) {
            callback.onResult(new ScheduleActionResult(13, e.getMessage()));
        }
    }

    /**
     * Toggles the manually modified state of a single instance.
     */
    private void toggleManuallyModified(
            Instance instance, ScheduleActionCallback callback) {
        try {
            instance.setManuallyModified(!instance.getManuallyModified());
            getRepository().insertInstance(instance);
            getRepository().putBoolean(PreferenceData.RESCHEDULE_REQUIRED.toString(), Boolean.TRUE);
            // This worker, unlike the other instance workers, posts its result to the main thread:
            // 0 on success, or 1 with the exception message.
            getExecutor().mainThread().execute(() -> notifySuccess(callback));
        } catch (Exception e) {
            getExecutor().mainThread().execute(() -> notifyFailure(callback, e));
        }
    }

    private static void notifySuccess(ScheduleActionCallback callback) {
        callback.onResult(new ScheduleActionResult(0, ""));
    }

    private static void notifyFailure(
            ScheduleActionCallback callback, Exception e) {
        callback.onResult(new ScheduleActionResult(1, e.getMessage()));
    }

    /**
     * Returns true when the flag is set or the instance starts no earlier
     * than the reference instance.
     */
    private static boolean isStartNotBefore(
            boolean wholeSeries, Instance referenceInstance, Instance instance) {
        // Used by the series delete. Equal start times count as not before, so the reference
        // instance itself passes the filter.
        return !wholeSeries
                ? (instance.getStartTime().getTime() >= referenceInstance.getStartTime().getTime() ? Boolean.TRUE : Boolean.FALSE).booleanValue()
                : Boolean.TRUE.booleanValue();
    }

    /**
     * Gives the same result as isStartNotBefore. The whole-series flag lets every candidate
     * through.
     */
    private static boolean isStartNotBeforeOrFlag(
            boolean wholeSeries, Instance instance, Instance candidate) {
        // Used by the series update filter. With the flag false, the result turns on a >=
        // comparison of start millis, as in isStartNotBefore.
        if (!wholeSeries) {
            return (!(candidate.getStartTime().getTime() >= instance.getStartTime().getTime()) ? Boolean.FALSE : Boolean.TRUE).booleanValue();
        }
        return Boolean.TRUE.booleanValue();
    }

    /**
     * The comparison is strict, so the edited instance and everything after it are excluded. Only
     * the earlier part of the series is selected for truncation.
     */
    private static boolean isStartBefore(
            Instance selectedInstance, Instance candidate) {
        return candidate.getStartTime().getTime() < selectedInstance.getStartTime().getTime();
    }

    /**
     * Rewrites the instance's recurrence string through RecurrenceUtils.withUntil with the new
     * until value. It mutates the instance and returns the same object so it fits a map step.
     */
    private static Instance applyRecurrence(
            String newRecurrenceValue, Instance instance) {
        instance.setRepeatRecurrenceString(
                RecurrenceUtils.withUntil(
                        instance.getRepeatRecurrenceString(),
                        newRecurrenceValue));
        return instance;
    }

    /**
     * Marks an instance as deleted and stamps the deletion date.
     */
    private static Instance markDeleted(Instance instance) {
        // Works in place and returns the same object so it can be used in a stream map step.
        instance.setDeleted(Boolean.TRUE);
        instance.setDeletionDate(new Date());
        return instance;
    }

    /**
     * Updates a single instance or a recurring instance series.
     */
    private void updateInstanceSeries(
            Instance instanceToUpdate,
            Instance originalInstance,
            Integer editingOption,
            ScheduleActionCallback callback) {
        try {
            // Validation runs first. A nonzero code such as 45 is reported as-is and nothing is
            // saved.
            int validationCode = validateInstance(instanceToUpdate);

            if (validationCode != 0) {
                callback.onResult(new ScheduleActionResult(validationCode, ""));
                return;
            }

            // Compares against the original snapshot. When nothing differs, nothing is written,
            // yet the result is still 2.
            List updatedFields = findChangedFields(originalInstance, instanceToUpdate);

            if (updatedFields != null && updatedFields.size() > 0) {
                // Option 0 saves only this instance, option 2 covers the whole series, and any
                // other value this instance and the later ones. A null option throws on
                // unboxing and is reported as 3.
                if (editingOption.intValue() == 0) {
                    // Option 0 saves only the instance; the parent task, event or reminder record
                    // is not updated on this path.
                    getRepository().insertInstance(instanceToUpdate);
                    getRepository().putBoolean(PreferenceData.RESCHEDULE_REQUIRED.toString(), Boolean.TRUE);
                } else {
                    boolean wholeSeries = 2 == editingOption.intValue();

                    // Every sibling is fetched by the original refId; the full list is kept for
                    // the truncation step below.
                    List seriesInstances = Stream.of(
                                    getRepository().getInstancesByRefId(originalInstance.getRefId()))
                            .toList();

                    List affectedInstances = Stream.of(seriesInstances)
                            .filter(
                                    (given) -> isStartNotBeforeOrFlag(wholeSeries, originalInstance, (Instance) given))
                            .toList();

                    // An unchanged recurrence rule means the edit is replayed onto each affected
                    // sibling. A changed rule means the affected siblings are removed instead.
                    if (Objects.equals(
                            originalInstance.getRepeatRecurrenceString(), instanceToUpdate.getRepeatRecurrenceString())) {
                        List updatedInstances = new ArrayList();

                        // Each sibling gets a clone carrying the changed fields, with its times
                        // moved by the same offset as the edited instance (see cloneWithChanges).
                        for (Instance currentInstance : (List<Instance>) affectedInstances) {
                            Instance cloned = cloneWithChanges(
                                    currentInstance, instanceToUpdate, originalInstance, updatedFields);
                            updatedInstances.add(cloned);
                        }

                        getRepository().saveInstances(updatedInstances);
                        Logger.debug("instanceToUpdateList: " + updatedInstances.size());
                    } else {
                        // This method inserts no instances for the new rule itself; it only
                        // removes the affected ones and sets the reschedule flag below.
                        getRepository().deleteInstances(affectedInstances);

                        // With whole-series scope nothing earlier survives, so no until date is
                        // applied.
                        if (!wholeSeries) {
                            // Earlier instances of the series end the day before the updated start.
                            String updatedUntilDate = DateFormatter.format(
                                    new Date(
                                            instanceToUpdate.getStartTime().getTime()
                                                    - TimeUnit.DAYS.toMillis(1L)),
                                    "yyyyMMdd",
                                    Locale.US);

                            // Siblings that start strictly before the original instance keep their
                            // rule, now bounded by the until date computed above.
                            List previousInstances = Stream.of(seriesInstances)
                                    .filter(
                                            (given) -> isStartBefore(originalInstance, (Instance) given))
                                    .map(
                                            (given) -> applyRecurrence(updatedUntilDate, (Instance) given))
                                    .toList();

                            getRepository().saveInstances(previousInstances);
                        }
                    }

                    getRepository().putBoolean(PreferenceData.RESCHEDULE_REQUIRED.toString(), Boolean.TRUE);
                    // For options other than 0, the parent record is saved from the edited
                    // instance after the sibling writes; an unknown type throws and is reported as
                    // 3.
                    if ("Event".equals(instanceToUpdate.getType())) {
                        getRepository().updateEvent(instanceToUpdate.getEvent());
                    } else if ("Task".equals(instanceToUpdate.getType())) {
                        getRepository().insertNewTask(instanceToUpdate.getNewTask());
                    } else if ("Reminder".equals(instanceToUpdate.getType())) {
                        getRepository().insertReminder(instanceToUpdate.getReminder());
                    } else {
                        throw new IllegalArgumentException("Handle your type here");
                    }
                }
            }

            callback.onResult(new ScheduleActionResult(2, ""));
        } catch (Exception e) {
            callback.onResult(new ScheduleActionResult(3, e.getMessage()));
        }
    }

    /**
     * Finds the declared Instance fields, other than bookkeeping fields,
     * whose values differ between the two instances.
     */
    public List findChangedFields(
            Instance originalInstance, Instance updatedInstance) {
        List changedFields = new ArrayList();
        // getDeclaredFields returns only fields declared on Instance itself, not inherited ones,
        // so only those can ever be reported as changed.
        Field[] instanceFields = Instance.class.getDeclaredFields();

        // Ids, status flags and deletion bookkeeping are ignored, so differences in them alone
        // never count as an edit.
        List excludedFieldNames = Arrays.asList(
                new String[]{
                        "id",
                        "isScheduled",
                        "isComplete",
                        "deletionDate",
                        "isDeleted",
                        "isManuallyModified"
                });

        for (Field field : instanceFields) {
            // Needed to read private fields reflectively on both instances.
            field.setAccessible(true);
            try {
                Object originalValue = field.get(originalInstance);
                Object updatedValue = field.get(updatedInstance);

                if (!excludedFieldNames.contains(field.getName())
                        && !Objects.equals(originalValue, updatedValue)) {
                    changedFields.add(field);
                }
            } catch (Exception e) {
                // A field that cannot be read is skipped rather than failing the comparison. The
                // returned list is never null, but it may be empty.
                e.printStackTrace();
            }
        }

        Logger.debug("Changed fieldList: " + changedFields);
        return changedFields;
    }

    /**
     * Clones an instance and replays the selected changed fields; start and
     * end times are shifted by the same offset as the edited instance.
     */
    public Instance cloneWithChanges(
            Instance instanceToClone,
            Instance updatedInstance,
            Instance selectedInstance,
            List changedFields) {
        // Writes go only to the clone, so instanceToClone is not modified by this method.
        Instance clonedInstance = instanceToClone.clone();

        for (Field changedField : (List<Field>) changedFields) {
            try {
                Object originalValue = changedField.get(instanceToClone);
                Object updatedValue = changedField.get(updatedInstance);

                // Times are not copied but offset. For example, if the selected instance started
                // at 09:00 and the update starts at 09:30, the difference is −1,800,000 ms, so a
                // sibling at 09:00 on another day moves to 09:30.
                if ("endTime".equals(changedField.getName())
                        || "startTime".equals(changedField.getName())) {
                    Date selectedInstanceTime =
                            (Date) changedField.get(selectedInstance);
                    Date updatedInstanceTime =
                            (Date) changedField.get(updatedInstance);

                    // If any of the three dates is null, the field keeps whatever value the clone
                    // already had.
                    if (selectedInstanceTime != null
                            && updatedInstanceTime != null
                            && originalValue != null) {
                        long timeDifference =
                                selectedInstanceTime.getTime()
                                        - updatedInstanceTime.getTime();

                        changedField.set(
                                clonedInstance,
                                new Date(((Date) originalValue).getTime() - timeDifference));
                    }
                } else {
                    // Every other changed field, such as the title, is copied verbatim from the
                    // updated instance.
                    changedField.set(clonedInstance, updatedValue);
                    Logger.debug(
                            "originalFieldValue: " + originalValue
                                    + " | updatedFieldValue: " + updatedValue);
                }
            } catch (Exception e) {
                // A field that cannot be read or set is skipped, and the remaining fields are
                // still applied.
                e.printStackTrace();
            }
        }

        return clonedInstance;
    }

    /**
     * Returns 22 when the moved instance would overlap another event returned for
     * its start date, otherwise 0.
     */
    private int checkConflicts(Instance instance, long deltaMillis) {
        try {
            // The shifted range is the one the move would produce, computed the same way as in
            // moveInstance.
            long updatedStart = instance.getStartTime().getTime() + deltaMillis;
            long updatedEnd = instance.getEndTime().getTime() + deltaMillis;

            // Candidates are loaded for the instance's current start date, not the shifted one.
            // Only events other than this instance (by id) are counted.
            long conflictCount = Stream.of(
                            getRepository().loadTasksForDate(instance.getStartTime()))
                    .filter(
                            (given) -> isEvent((Instance) given))
                    .filter((given) -> ((Instance) given).getId() != instance.getId())
                    .filter(
                            (given) -> overlapsRange(updatedStart, updatedEnd, (Instance) given))
                    .count();

            // Any overlap at all yields 22; the count itself is not reported.
            return conflictCount == 0L ? 0 : 22;
        } catch (Exception e) {
            e.printStackTrace();
            // A failed lookup counts as no conflict, so the move proceeds and reports 20.
            return 0;
        }
    }

    /**
     * Returns 0 when the instance is valid for saving, otherwise an error code.
     */
    public int validateInstance(Instance instance) {
        // A null, empty or whitespace-only title gives 42, before any type-specific checks run.
        if (instance.getTitle() == null || (instance.getTitle() != null && "".equals(instance.getTitle().trim()))) {
            return 42;
        }

        // An image URL is required for every type; a null or blank one gives 43.
        if (instance.getImageUrl() == null || (instance.getImageUrl() != null && "".equals(instance.getImageUrl().trim()))) {
            return 43;
        }

        // For events, a zero epoch time counts as unset and gives 4. An end strictly before the
        // start gives 5, so a zero-length event passes.
        if ("Event".equals(instance.getType())) {
            if (instance.getStartTime() == null
                    || instance.getEndTime() == null
                    || instance.getStartTime().getTime() == 0L
                    || instance.getEndTime().getTime() == 0L) {
                return 4;
            }

            if (instance.getStartTime() == null
                    || instance.getEndTime() == null
                    || instance.getEndTime().getTime() < instance.getStartTime().getTime()) {
                return 5;
            }
        } else if ("Task".equals(instance.getType())) {
            // Tasks shorter than one minute (60,000 ms) give 41.
            if ("Task".equals(instance.getType())
                    && instance.getDuration() < TimeUnit.MINUTES.toMillis(1)) {
                return 41;
            }

            // When a time preference is given, both must be set and of the same kind.
            if (instance.getStartTimePreference() != null
                    || instance.getEndTimePreference() != null) {
                if (instance.getStartTimePreference() != null
                        && instance.getEndTimePreference() != null
                        && TimeUtils.isUnspecified(
                        instance.getStartTimePreference())
                        && TimeUtils.isUnspecified(
                        instance.getEndTimePreference())) {
                } else if (instance.getStartTimePreference() != null
                        && instance.getEndTimePreference() != null
                        && !TimeUtils.isUnspecified(
                        instance.getStartTimePreference())
                        && !TimeUtils.isUnspecified(
                        instance.getEndTimePreference())) {
                } else {
                    return 44;
                }
            }

            // With both preferences specified, a start preference later than the end preference
            // gives 45.
            if (instance.getStartTimePreference() != null
                    && instance.getEndTimePreference() != null
                    && !TimeUtils.isUnspecified(
                    instance.getStartTimePreference())
                    && !TimeUtils.isUnspecified(instance.getEndTimePreference())
                    && instance.getStartTimePreference().getTime()
                    > instance.getEndTimePreference().getTime()) {
                return 45;
            }

            // The preference window must fit the duration. For example, a 09:00–09:30 window
            // (1,800,000 ms) with a 45-minute duration gives 46.
            if (instance.getStartTimePreference() != null
                    && instance.getEndTimePreference() != null
                    && !TimeUtils.isUnspecified(
                    instance.getStartTimePreference())
                    && !TimeUtils.isUnspecified(instance.getEndTimePreference())
                    && instance.getEndTimePreference().getTime()
                    - instance.getStartTimePreference().getTime()
                    < instance.getDuration()) {
                return 46;
            }
        } else {
            "Reminder".equals(instance.getType());
        }

        // Reaching here means every check for the type passed; reminders and other types are
        // checked only for title and image.
        return 0;
    }

    /**
     * Only exact "Event" matches count, so tasks and reminders never block a move.
     */
    private static boolean isEvent(Instance instance) {
        return "Event".equals(instance.getType());
    }

    /**
     * Example: an event at 10:00–11:00 and a shifted range of 10:30–11:30 overlap, because 10:30
     * falls inside the event.
     */
    private static boolean overlapsRange(
            long updatedStart, long updatedEnd, Instance conflictingEvent) {
        // True when either shifted endpoint falls within the event's range, or the event starts
        // within the shifted range, as judged by TimeUtils.isBetween.
        return TimeUtils.isBetween(
                conflictingEvent.getStartTime().getTime(), updatedStart, updatedEnd)
                || TimeUtils.isBetween(
                updatedStart,
                conflictingEvent.getStartTime().getTime(),
                conflictingEvent.getEndTime().getTime())
                || TimeUtils.isBetween(
                updatedEnd,
                conflictingEvent.getStartTime().getTime(),
                conflictingEvent.getEndTime().getTime());
    }

    /**
     * Public accessor for the service that all workers write through.
     */
    public ScheduleService getRepository() {
        return dataStore;
    }

    /**
     * Gives the workers both executors: background for the work, main thread for some callbacks.
     */
    public AppExecutors getExecutor() {
        return executor;
    }

    /**
     * Runs the drag-and-drop update on the background executor.
     */
    public void dragInstanceAsync(
            CalenderItem item, CalenderItem targetItem, ScheduleActionCallback callback) {
        // Returns at once; the callback later receives 0 or 1 from the background thread.
        getExecutor().background().execute(
                () -> dragInstance(item, targetItem, callback)
        );
    }

    /**
     * Runs the shift action on the background executor.
     */
    public void shiftInstanceAsync(Instance instance, ScheduleActionCallback callback) {
        // Returns at once; the result code arrives from the background thread.
        getExecutor().background().execute(
                () -> shiftInstance(instance, callback)
        );
    }

    /**
     * Loads available calendars on the background executor.
     */
    public void loadCalendarsAsync(ContentResolver contentResolver, MapCallback callback) {
        // The query runs in the background, while the resulting map is always delivered on the
        // main thread.
        getExecutor().background().execute(
                () -> loadCalendars(contentResolver, callback)
        );
    }

    /**
     * Toggles instance completion on the background executor.
     */
    public void toggleCompleteAsync(Instance instance, ScheduleActionCallback callback) {
        // The callback receives 12 or 13 from the background thread.
        getExecutor().background().execute(
                () -> toggleComplete(instance, callback)
        );
    }

    /**
     * Toggles manual-modification state on the background executor.
     */
    public void toggleManuallyModifiedAsync(
            Instance instance,
            ScheduleActionCallback callback) {
        // The callback is posted to the main thread by the worker.
        getExecutor().background().execute(
                () -> toggleManuallyModified(instance, callback)
        );
    }

    /**
     * Applies instance or series changes on the background executor.
     */
    public void updateInstanceSeriesAsync(
            Instance instanceToUpdate,
            Instance originalInstance,
            Integer editingOption,
            ScheduleActionCallback callback) {
        // The editing option is passed through unboxed later, so a null option ends up reported as
        // 3.
        getExecutor().background().execute(
                () -> updateInstanceSeries(
                        instanceToUpdate, originalInstance, editingOption, callback
                )
        );
    }

    /**
     * Runs the validate-and-save action on the background executor.
     */
    public void saveInstanceAsync(Instance instance, ScheduleActionCallback callback) {
        // The callback receives 2, 3 or a validation code from the background thread.
        getExecutor().background().execute(
                () -> saveInstance(instance, callback)
        );
    }

    /**
     * Updates manual activation flags on the background executor.
     */
    public void updateManualActivationAsync(
            List tasks,
            TaskSetting selectedTask,
            Date activationDate,
            ScheduleActionCallback callback) {
        // The callback receives 0 or 1 from the background thread.
        getExecutor().background().execute(
                () -> updateManualActivation(
                        tasks, selectedTask, activationDate, callback
                )
        );
    }

    /**
     * Runs the delete action on the background executor.
     */
    public void deleteInstanceOrSeriesAsync(
            Instance instance, int scope, ScheduleActionCallback callback) {
        // This method takes (instance, scope) while the worker takes (scope, instance); the order
        // is swapped here.
        getExecutor().background().execute(
                () -> deleteInstanceOrSeries(scope, instance, callback)
        );
    }

    /**
     * Runs the move action on the background executor.
     */
    public void moveInstanceAsync(
            Instance instance, long deltaMillis, ScheduleActionCallback callback) {
        // The callback receives 20, 48 or 21 from the background thread.
        getExecutor().background().execute(
                () -> moveInstance(instance, deltaMillis, callback)
        );
    }

    /**
     * Runs the resize action on the background executor.
     */
    public void resizeInstanceAsync(
            Instance instance, long deltaMillis, ScheduleActionCallback callback) {
        // The callback receives 14 with the delta, or 15 with the exception message, from the
        // background thread.
        getExecutor().background().execute(
                () -> resizeInstance(instance, deltaMillis, callback)
        );
    }
}
