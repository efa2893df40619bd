/*
 * Builds per-day Instance records from stored events, reminders and tasks, and places pending
 * tasks into free time within each day's usable window. Recurring items are expanded between two
 * Calendar bounds, skipping dates that already hold an instance for the same refId, and
 * regenerateInstances saves the result in one call. For planning, scheduleWeek walks seven days
 * from now. For each day, scheduleDay works out the window, turns existing instances and calendar
 * entries into Available and Busy slots, orders the candidate tasks by the day's TaskSetting and
 * fits each into the first free slot that can hold its duration. Placing a task marks its slot
 * Busy and splits and re-merges the free slots around it, so the slot list is shared mutable state
 * that each later task sees.
 */
package app.scheduler;

import org.dmfs.rfc5545.recur.RecurrenceRule;
import recurrence.RecurrenceExpander;

import parser.RecurrenceParser;

import utils.TimeUtils;
import utils.DateFormatter;

import app.schedule.data.ScheduleService;

import app.config.AppExecutors;

import android.content.ContentResolver;

import asd.myschedule.data.model.db.Alarm;
import asd.myschedule.data.model.db.TaskSetting;
import asd.myschedule.data.model.db.newdb.Event;
import asd.myschedule.data.model.db.newdb.Instance;
import asd.myschedule.data.model.db.newdb.NewTask;
import asd.myschedule.data.model.db.newdb.Reminder;
import asd.myschedule.data.model.others.calendar.CalenderItem;
import asd.myschedule.data.model.others.schedule.Slot;
import asd.myschedule.ui.common.preferences.data.PreferenceData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import com.annimon.stream.Stream;

import com.annimon.stream.function.Predicate;

import logging.Logger;

public class InstanceScheduler {
    private final String tag = "InstanceUtils";
    /**
     * Store used to load items, settings, alarms and preferences and to save instances. The
     * add*Instances methods load through their own repository argument, while expandOccurrences
     * and scheduling read this field.
     */
    private final ScheduleService repository;
    private final AppExecutors executors;
    /**
     * Needed together with the repository to read device calendar entries in
     * collectAvailableSlots; when either is null those entries are left out.
     */
    private final ContentResolver resolver;

    public InstanceScheduler(ScheduleService repository, AppExecutors executors, ContentResolver resolver) {
        this.repository = repository;
        this.executors = executors;
        this.resolver = resolver;
    }

    /**
     * Appends one Event instance per occurrence of each non-deleted event, keeping the event's own
     * length. Example: an event stored as 10:00–11:30 that recurs at 09:00 on a later day yields
     * 09:00–10:30 there. The caller owns the list, which is appended to, not cleared.
     */
    public void addEventInstances(ScheduleService repository, Calendar start, Calendar end, List<Instance> instances) {
        Logger.debug("------------- Create Event instances ------------");
        List<Event> eventList = repository.loadAllEvents();
        for (Event event : eventList) {
            if (!event.getDeleted()) {
                // Dates that already hold an instance with this refId are left out, so running
                // this again over the same range adds nothing for those dates.
                List<Long> occurrences = expandOccurrences(event.getStartTime().getTime(), event.getRepeatRecurrenceString(), event.getRefId(), start, end);

                for (long occurrence : occurrences) {
                    Instance instance = new Instance(event.getRefId(), "Event", event.getTitle(), event.getNote()
                            , new Date(occurrence)
                            , new Date(occurrence + (event.getEndTime().getTime() - event.getStartTime().getTime()))
                            , new Date(0), new Date(0), false, null, 0L
                            , event.getRepeatRecurrenceString(), event.getRepeatReadable()
                            , 0, event.getCategory(), event.getImageUrl(), event.getColor(), event.getSkippedTill(), false
                            , event.getExternal(), false, false
                            , null, false, true, new Date(), false);
                    instances.add(instance);
                }
            }
        }
    }


    /**
     * Same as addEventInstances for reminders, except each instance is a point in time: start and
     * end both equal the occurrence.
     */
    public void addReminderInstances(ScheduleService repository, Calendar start, Calendar end, List<Instance> instances) {
        Logger.debug("------------- Create Reminder instances ------------");
        List<Reminder> reminders = repository.loadAllReminders();
        for (Reminder reminder : reminders) {
            if (!reminder.getDeleted()) {
                List<Long> occurrences = expandOccurrences(reminder.getStartTime().getTime(), reminder.getRepeatRecurrenceString(), reminder.getRefId(), start, end);

                for (long occurrence : occurrences) {
                    Instance instance = new Instance(reminder.getRefId(), "Reminder", reminder.getTitle(), reminder.getNote()
                            , new Date(occurrence)
                            , new Date(occurrence)
                            , new Date(0), new Date(0), false, null, 0L
                            , reminder.getRepeatRecurrenceString(), reminder.getRepeatReadable()
                            , 0, reminder.getCategory(), reminder.getImageUrl(), reminder.getColor(), reminder.getSkippedTill(), false
                            , reminder.getExternal(), false, false
                            , null, false, true, new Date(), false);
                    instances.add(instance);
                }
            }
        }
    }

    /**
     * Marks the time of instance_slot as Busy inside a slot list that holds free gaps as Available
     * slots. A null slot is ignored, and into an empty list the slot is added as given. When no
     * Available slot overlaps it, the list is left unchanged and the slot is not added.
     */
    public void mergeSlot(Slot instance_slot, List<Slot> slots) {
        if (instance_slot == null) return;
        if (slots.size() == 0) {
            slots.add(instance_slot);
            return;
        }
        // The first available slot overlapping the new one is split; later ones it runs into are
        // trimmed below
        Slot excess_slot;
        // Overlap is tested with inclusive ends, so a free slot that only touches the new one at
        // an edge also counts.
        List<Slot> list_excess_slot = Stream.of(slots)
                .filter(s -> isSlotAvailable(s))
                .sorted((s1, s2) -> compareSlotStartAlt(s1, s2))
                .filter(s -> overlapsSlot(instance_slot, s)).toList();
        if (list_excess_slot.size() == 0) {
            return;
        }
        excess_slot = list_excess_slot.get(0);
        // The position is taken before removal so that the replacement pieces go back in the split
        // slot's place. Each new piece is pushed in front of the last one, which leaves them in
        // time order without sorting.
        int index_of_excess_slot = slots.indexOf(excess_slot);
        slots.remove(index_of_excess_slot);
        instance_slot.setStatus("Busy");
        // Four cases, chosen by which ends match. Worked example for the last case: free
        // 09:00–12:00 and busy 10:00–11:00 give 09:00–10:00 Available, 10:00–11:00 Busy,
        // 11:00–12:00 Available.
        if (excess_slot.getStartTime() == instance_slot.getStartTime() && excess_slot.getEndTime() == instance_slot.getEndTime()) {
           /* |---------------------|                |------------------|
            |---------------------|*/
            slots.add(index_of_excess_slot, instance_slot);
        } else if (excess_slot.getStartTime() == instance_slot.getStartTime()) {
            /*
             * |---------------------|               |-------------------|
             * |--------|                            |------|*/
            Slot slot1 = new Slot(instance_slot.getEndTime(), excess_slot.getEndTime(), "Available");
            // Inserted first, so the busy slot inserted next at the same index lands before it.
            slots.add(index_of_excess_slot, slot1);
            slots.add(index_of_excess_slot, instance_slot);
        } else if (excess_slot.getEndTime() == instance_slot.getEndTime()) {
            /*          |---------------------|               |-------------------|
                              |---------------------|                      |------|*/
            slots.add(index_of_excess_slot, instance_slot);
            // Created after the busy slot is in place and inserted in front of it, giving
            // free-then-busy order.
            Slot slot1 = new Slot(excess_slot.getStartTime(), instance_slot.getStartTime(), "Available");
            slots.add(index_of_excess_slot, slot1);
        } else {
            /*        |---------------------|            |----|-----------|-------|
                        |---|                    */
            Slot slot2 = new Slot(instance_slot.getEndTime(), excess_slot.getEndTime(), "Available");
            slots.add(index_of_excess_slot, slot2);
            slots.add(index_of_excess_slot, instance_slot);
            // A leading free piece is made only when the busy slot starts strictly later than the
            // free one.
            if (instance_slot.getStartTime() - excess_slot.getStartTime() > 0) {
                Slot slot1 = new Slot(excess_slot.getStartTime(), instance_slot.getStartTime(), "Available");
                slots.add(index_of_excess_slot, slot1);
            }
        }
        // A slot running past the first free one, over busy time, into later free slots keeps
        // each of those free only after its own end.
        for (Slot later_slot : list_excess_slot.subList(1, list_excess_slot.size())) {
            // Later overlapping free slots lose the part covered by the busy slot. A surviving
            // tail is appended at the end of the list, and mergeAdjacentSlots re-sorts it.
            slots.remove(later_slot);
            if (later_slot.getEndTime() > instance_slot.getEndTime())
                slots.add(new Slot(instance_slot.getEndTime(), later_slot.getEndTime(), "Available"));
        }
        // Joins free pieces that now touch, and leaves the whole list sorted by start.
        mergeAdjacentSlots(slots);
    }

    /**
     * True when the two ranges share any instant, ends included. Example: 09:00–10:00 and
     * 10:00–11:00 count as overlapping because the first clause holds (09:00 ≤ 10:00 and 10:00 ≥
     * 10:00).
     */
    private static boolean overlapsSlot(Slot s1, Slot s2) {
        return (s1.getStartTime() <= s2.getStartTime() && s1.getEndTime() >= s2.getStartTime()) ||
                (s1.getStartTime() <= s2.getEndTime() && s1.getEndTime() >= s2.getEndTime()) ||
                (s1.getStartTime() >= s2.getStartTime() && s1.getEndTime() <= s2.getEndTime());
    }

    /**
     * Only the exact status string Available counts as free.
     */
    private static boolean isSlotAvailable(Slot s) {
        return "Available".equals(s.getStatus());
    }

    private static int compareSlotStartAlt(Slot s1, Slot s2) {
        return Long.compare(s1.getStartTime(), s2.getStartTime());
    }


    /**
     * Same pattern for tasks, but each task is expanded from its creation time. The instance also
     * carries the task's preference times, fallback flag, due date, duration, priority, splittable
     * flag and deletion date, which scheduleDay and sortTasks read later.
     */
    public void addTaskInstances(ScheduleService repository, Calendar start, Calendar end, List<Instance> instances) {
        Logger.debug("------------- Create Task instances ------------");
        List<NewTask> taskList = repository.loadAllNewTasks();
        for (NewTask task : taskList) {
            if (!task.getDeleted()) {
                List<Long> occurrences = expandOccurrences(task.getCreatedAt().getTime(), task.getRepeatRecurrenceString(), task.getRefId(), start, end);

                for (long occurrence : occurrences) {
                    // Each occurrence passes through TimeUtils.toLongValue, and the adjusted value
                    // becomes both start and end. A task gets a real span only when
                    // scheduleInstance places a copy of it.
                    occurrence = TimeUtils.toLongValue(occurrence);

                    // Convert task to instance
                    Instance instance = new Instance(task.getRefId(), "Task", task.getTitle(), task.getNote()
                            , new Date(occurrence), new Date(occurrence)
                            , task.getStartTimePreference(), task.getEndTimePreference(), task.getScheduleIfPreferredTimeNotAvailable(), task.getDueDate(), task.getDuration()
                            , task.getRepeatRecurrenceString(), task.getRepeatReadable()
                            , task.getPriority(), task.getCategory(), task.getImageUrl(), task.getColor(), task.getSkippedTill()
                            , task.getSplittable(), task.getExternal(), false, false
                            , task.getDeletionDate(), false, false, new Date(), false);
                    instances.add(instance);
                }
            }
        }
    }


    /**
     * Rebuilds instances for all three item kinds over one range and saves them in a single call.
     * Synchronized so that two regenerations on this object cannot interleave their loads and
     * saves. Any exception is printed and swallowed, so a failure before saveInstances saves
     * nothing from this run.
     */
    public synchronized void regenerateInstances(ScheduleService repository, Calendar startTime, Calendar endTime) {

        try {
            List<Instance> instances = new ArrayList<>();
            addEventInstances(repository, startTime, endTime, instances);
            addReminderInstances(repository, startTime, endTime, instances);
            addTaskInstances(repository, startTime, endTime, instances);
            Logger.debug("instances.size(): " + instances.size());
            repository.saveInstances(instances);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a duration-long Available slot that lies inside both the window [startTime, endTime]
     * and one free slot, or null. Candidates are the free slots that are long enough as a whole
     * and touch the window, tried in start order. The first candidate whose intersection with the
     * window holds the duration wins.
     */
    public Slot findFreeSlot(long startTime, long endTime, long duration, List<Slot> slots) {
        // Check the minimum duration criterion first
        if (endTime - startTime < duration) {
            return null;
        }
        // Shift the window by a day if the first slot starts more than 8 hours after its start
        if (slots != null && slots.size() > 0) {
            long time_of_first_slot = slots.get(0).getStartTime();
            // Only the first element of the list is checked. Example: for a window of 00:00–06:00
            // whose first slot starts at 09:00, the gap is 9 hours, so the window moves to
            // 00:00–06:00 of the next day.
            if (startTime < time_of_first_slot && time_of_first_slot - startTime > TimeUnit.HOURS.toMillis(8)) {//Add an additional 24 hours
                startTime = startTime + TimeUnit.HOURS.toMillis(24);
                endTime = endTime + TimeUnit.HOURS.toMillis(24);
            }
        }

        // Filter and sort slots
        final long _startTime = startTime;
        final long _endTime = endTime;
        List<Slot> sortedSlots = Stream.of(slots)
                .filter(s -> isSlotAvailableFlag(s))
                .sorted((s1, s2) -> compareSlotStartOrder(s1, s2))
                .filter(s -> fitsDuration(duration, s))
                .filter(s -> overlapsSlotRange(_startTime, _endTime, s)).toList();

        // Iterate over sorted slots to find a fit
        for (Slot slot : sortedSlots) {
            // The adjusted pair is the intersection of the window and this slot.
            long adjustedStartTime = Math.max(startTime, slot.getStartTime());
            // Edge example: slot 09:00–17:00, window 10:00–12:00, duration 30 minutes. The
            // intersection is 60 minutes from the slot start and 300 from its end, so 10:00–10:30
            // is returned. Equal distances go to the start side.
            long adjustedEndTime = Math.min(endTime, slot.getEndTime());

            // Check if the adjusted times fit the desired duration
            if (adjustedEndTime - adjustedStartTime >= duration) {
                // Choose the edge related to the nearer terminal
                if (Math.abs(slot.getStartTime() - adjustedStartTime) <= Math.abs(slot.getEndTime() - adjustedEndTime)) {
                    // Nearer to the start time
                    return new Slot(adjustedStartTime, adjustedStartTime + duration, "Available");
                } else {
                    // Nearer to the end time
                    return new Slot(adjustedEndTime - duration, adjustedEndTime, "Available");
                }
            }
        }
        // Reached when no free slot overlaps the window by the full duration, including when the
        // list has no free slots.
        return null;
    }

    private static boolean isSlotAvailableFlag(Slot s) {
        return "Available".equals(s.getStatus());
    }

    private static int compareSlotStartOrder(Slot s1, Slot s2) {
        return Long.compare(s1.getStartTime(), s2.getStartTime());
    }

    private static boolean fitsDuration(long duration, Slot s) {
        return (s.getEndTime() - s.getStartTime()) >= duration;
    }

    /**
     * Same inclusive overlap test as overlapsSlot, with the window given as two numbers.
     */
    private static boolean overlapsSlotRange(long startTime, long endTime, Slot s) {
        return (startTime <= s.getStartTime() && endTime >= s.getStartTime()) ||
                (startTime <= s.getEndTime() && endTime >= s.getEndTime()) ||
                (startTime >= s.getStartTime() && endTime <= s.getEndTime());
    }

    /**
     * Wraps findFreeSlot, so the result is empty or holds one slot. The splittable argument does
     * not change it, so a task is placed in at most one slot.
     */
    public List<Slot> findSlotList(Boolean splittable, long startTime, long endTime, long duration, List<Slot> slots) {
        List<Slot> slotList = new ArrayList<>();
        Slot slot = findFreeSlot(startTime, endTime, duration, slots);
        if (slot != null) {
            slotList.add(slot);
        }
        return slotList;
    }

    public ScheduleService getRepository() {
        return repository;
    }

    /**
     * Sorts the whole list by start in place. It then joins the first pair of free slots, in start
     * order, where one ends exactly where the next begins, and repeats until no such pair remains.
     * Example: free 09:00–10:00 and 10:00–12:00 become one 09:00–12:00 slot, while a Busy slot
     * between two free ones keeps them apart. Exceptions are printed and rethrown.
     */
    public void mergeAdjacentSlots(List<Slot> slots) {
        try{
            Collections.sort(slots, (s1, s2) -> compareSlotStart(s1, s2));

            List<Slot> adjacentSlots = Stream.of(slots)
                    .filter(s -> isSlotAvailable(s))
                    .sorted((s1, s2) -> compareSlotStartAscending(s1, s2)).toList();

            if (adjacentSlots.size() < 2) {
                return;
            }

            for (int i = 0; i < adjacentSlots.size() - 1; i++) {
                Slot slot = adjacentSlots.get(i);
                Slot nextSlot = adjacentSlots.get(i + 1);

                // The slots must touch exactly; free slots with a gap between them stay separate.
                if (slot.getEndTime() == nextSlot.getStartTime()) {
                    // Merge slots
                    int s1Index = slots.indexOf(slot);
                    int s2Index = slots.indexOf(nextSlot);
                    slots.remove(s1Index);
                    slots.remove(s2Index - 1); // Essential to reduce from s2Index because of the first removal
                    Slot mergedSlot = new Slot(slot.getStartTime(), nextSlot.getEndTime(), "Available");
                    // The merged slot is appended out of order. The recursive call re-sorts before
                    // looking for the next pair, adding one level of recursion per merge.
                    slots.add(mergedSlot);

                    // Start over after merging to avoid index issues
                    mergeAdjacentSlots(slots);
                    return;
                }
            }
        }catch (Exception  e){
            e.printStackTrace();
            throw e;
        }

    }


    /**
     * Inclusive overlap of an instance with a window: an instance ending exactly at the window
     * start still counts.
     */
    private static boolean overlapsSlotRange(long startTime, long endTime, Instance item) {
       return startTime<=item.getEndTime().getTime()&&item.getStartTime().getTime()<=endTime;

    }

    private static int compareInstanceStart(Instance t1, Instance t2) {
        return Long.compare(t1.getStartTime().getTime(), t2.getStartTime().getTime());
    }

    /**
     * Builds the day's slot list. It starts with one Available slot for the whole window, merges
     * in each blocking instance as Busy in start order, then adds device calendar entries.
     * Instances whose type is neither Event nor Task, such as reminders, do not block time.
     * getMoreDone decides whether completed items free their time.
     */
    public List<Slot> collectAvailableSlots(long startOfDay, long endOfDay, List<Instance> instances, Boolean getMoreDone) {
        List<Slot> slots = new ArrayList<>();
        slots.add(new Slot(startOfDay, endOfDay, "Available"));
        Stream.of(instances)
                .filter(s -> {
                    if ("Event".equals(s.getType())) {
                        // An Event blocks time unless it is complete and getMoreDone is set; a
                        // null complete flag counts as not complete.
                        return !(s.getComplete() != null && s.getComplete() && getMoreDone);
                    }
                    if ("Task".equals(s.getType())) {
                        // A Task blocks time only when it was manually modified, or when it is
                        // complete and getMoreDone is off. Example: with getMoreDone off, a
                        // completed unmodified task keeps its time; with it on, the same task
                        // frees its time. An incomplete unmodified task does not block time, since
                        // scheduleDay places such tasks itself.
                        return !((!s.getComplete() || getMoreDone) && !s.getManuallyModified());
                    }
                    return false;
                })
                .filter(s -> (s.getDeleted() == null || !s.getDeleted()))
                .filter(s -> overlapsSlotRange(startOfDay, endOfDay, s))
                .sorted((s1, s2) -> InstanceScheduler.compareInstanceStart(s1, s2))
                .forEach(itemSchedule -> addBusySlot(slots, itemSchedule));


        // Add calendar entries as busy slots
        if (repository != null && resolver != null) {
            // Imported calendar items are requested only when calendar access is granted and the
            // import preference is on, which defaults to off.
            boolean getImportedItems = repository.hasCalendarAccess()
                    ? repository.getBoolean(PreferenceData.CALENDAR_IMPORT_ENABLED.toString(), false)
                    : false;
            List<CalenderItem> calenderItem = CalendarReader.readCalendar(resolver, new Date(startOfDay), getImportedItems);

            // Calendar entries lasting exactly one day are skipped, so all-day entries leave the
            // day free.
            Stream.of(calenderItem)
                    .map(calenderItem1 -> calenderItem1.getInstance())
                    .filter(t -> !isFullDay(t.getStartTime(), t.getEndTime()))
                    .forEach(t -> addBusySlot(slots, t));
        }
        return slots;
    }

    private void addBusySlot(List<Slot> slots, Instance instance) {
        mergeSlot(new Slot(instance.getStartTime().getTime(), instance.getEndTime().getTime(), "Busy"), slots);
    }

    /**
     * Only exactly 24 hours in milliseconds counts, so a 23- or 25-hour entry across a
     * daylight-saving change does not. Null times return false.
     */
    private boolean isFullDay(Date startTime, Date endTime) {
        if (startTime == null || endTime == null) {
            return false;
        }
        return (endTime.getTime() - startTime.getTime())
                == TimeUnit.DAYS.toMillis(1);
    }

    /**
     * Moves the instance by a fixed 24 hours in place and returns the same object, so it can be
     * used in a map step and still matched against the lists that hold it.
     */
    private Instance shiftOneDay(Instance ticket) {
        ticket.setStartTime(new Date(ticket.getStartTime().getTime() + TimeUnit.DAYS.toMillis(1)));
        ticket.setEndTime(new Date(ticket.getEndTime().getTime() + TimeUnit.DAYS.toMillis(1)));
        return ticket;
    }


    /**
     * Returns the occurrence times of an item between start and end, minus any whose date,
     * compared as a dd-MM-yy string, already holds an instance for refId. Example: if an existing
     * instance starts on the same date as an occurrence, that occurrence is dropped even if its
     * time of day differs.
     */
    public List<Long> expandOccurrences(long startTime, String recurrenceForm, String refId, Calendar start, Calendar end) {
        List<String> occurrenceDetails = Stream.of(getRepository().getInstancesByRefId(refId))
                .map(instance -> formatStartDate(instance))
                .toList();

        Date occurrence_date = new Date();
        // For a non-recurring rule, the single occurrence survives only when no instance exists
        // for refId at all, whatever its date.
        return Stream.of(expandRecurrence(startTime, recurrenceForm, start, end))
                .filter(occurrence -> !"RRULE:FREQ=NONE".equals(recurrenceForm) || occurrenceDetails.size() <= 0)
                .filter(occurrence -> {
                    // One Date object is reused to format each occurrence in turn.
                    occurrence_date.setTime(occurrence);
                    return !occurrenceDetails.contains(DateFormatter.format(occurrence_date, "dd-MM-yy"));
                }).toList();
    }

    private static String formatStartDate(Instance instance) {
        return DateFormatter.format(instance.getStartTime(), "dd-MM-yy");
    }

    /**
     * The range length is converted to whole days, truncated: bounds seven days apart give 7, and
     * bounds 36 hours apart give 1. A non-recurring rule returns the start itself, even when it
     * lies outside the range. Other rules are parsed and expanded from eventStart over that many
     * days, beginning at startOfDay.
     */
    private List<Long> expandRecurrence(long eventStart, String rule, Calendar startOfDay, Calendar endOfDay) {
        long endTime = Math.abs(startOfDay.getTimeInMillis() - endOfDay.getTimeInMillis());
        int days = (int) TimeUnit.MILLISECONDS.toDays(endTime);
        if ("RRULE:FREQ=NONE".equals(rule)) {
            List<Long> occurrences = new ArrayList<>();
            occurrences.add(eventStart);
            return occurrences;
        }
        RecurrenceParser recurrenceParser = new RecurrenceParser();
        RecurrenceRule recurrenceRule = recurrenceParser.parse(rule);

        RecurrenceExpander recurrenceExpander = new RecurrenceExpander();
        List<Long> occurrences = recurrenceExpander.expand(recurrenceRule, eventStart, days, startOfDay.getTimeInMillis(), true);
        return occurrences;
    }

    /**
     * Plans seven days starting today, with settings and alarms loaded once. Each day's result is
     * collected and saved in one call at the end, while non-recurring tasks shifted to the next
     * day are saved earlier, inside scheduleDay. An exception on any day is printed and the
     * combined save is skipped.
     */
    public void scheduleWeek() {
        try {
            List<TaskSetting> taskSettings = repository.loadAllTaskSettings();
            List<Alarm> alarms = repository.loadAllAlarmsList();
            List<Instance> scheduledInstances = new ArrayList<>();

            for (int index = 0; index < 7; index++) {
                // dateAfterDays keeps the current time of day, so every day here carries the same
                // clock time.
                Date day = dateAfterDays(index);
                List<Instance> instanceList = scheduleDay(taskSettings, alarms, day);
                scheduledInstances.addAll(instanceList);
            }

            getRepository().saveInstances(scheduledInstances);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Plans one day and returns an empty list when the window has already passed. Candidate
     * instances are mutated in place: they are unscheduled and may be moved a day. The returned
     * objects are therefore the same ones loaded from the repository, plus placed clones.
     */
    private List<Instance> scheduleDay(List<TaskSetting> taskSettings, List<Alarm> alarms, Date day) {
        int daysFromDate = daysFromToday(day);
        TaskSetting taskSetting = repository.findTaskSettingForDates(taskSettings, day);
        // All of the day's instances are used for blocking time, while only Task instances become
        // candidates for placement.
        List<Instance> dayInstances = repository.loadTasksForDate(day);

        List<Instance> tasks = Stream.of(dayInstances)
                .filter(instance -> isTask(instance)).toList();

        // For today, also take pending instances whose title is not among the day's instances
        if (daysFromDate == 0) {
            // Pending instances are matched by exact title against all of the day's instances, not
            // only tasks, and matches are skipped. The rest are moved onto this day and marked
            // unscheduled.
            List<Instance> newTasks = Stream.of(repository.getPendingInstances())
                    .filter(nonRecurrentTask -> isNotDuplicateTitleOf(dayInstances, nonRecurrentTask))
                    .map(instance -> InstanceScheduler.moveToDate(day, instance)).toList();
            tasks.addAll(newTasks);
        }

        // Slots are built from dayInstances, so the pending tasks added above do not block time
        // themselves.
        long availableStartTime = computeDayStart(daysFromDate, taskSetting, alarms, tasks);
        if (availableStartTime == -1) {
            return new ArrayList<>();
        }

        // The end comes from settings looked up again for the same day. computeDayEnd returns -1
        // when that end lies before the start.
        long availableEndTime = computeDayEnd(availableStartTime, daysFromDate, taskSettings, alarms);
        Logger.debug("StartTime:" + DateFormatter.format(new Date(availableStartTime), "dd_MMM_yyyy_hh_mm_ss_a") + ", EndTime:" + DateFormatter.format(new Date(availableEndTime), "dd_MMM_yyyy_hh_mm_ss_a"));
        List<Slot> availableSlots = collectAvailableSlots(availableStartTime, availableEndTime, dayInstances, taskSetting.getGetMoreDone());



        //Get the task for the day
        List<Instance> newTaskList = Stream.of(tasks)
                .filter(task -> isNotManuallyModified(task))
                .filter(task -> isNotDeletedFlag(task))
                .filter(task -> isNotComplete(task))
                .map(task -> InstanceScheduler.unschedule(task))//This will change the state
                .toList();

        // Candidates are tasks that are not manually modified, not deleted and not complete, each
        // set to unscheduled before ordering. sortTasks may drop some by category or priority;
        // those stay in newTaskList and are returned unscheduled. scheduleTasks then fits the rest
        // one by one into the shared slot list.
        List<Instance> _scheduleList = sortTasks(taskSetting, availableStartTime, availableEndTime, newTaskList);
        List<Instance> scheduledTasks = scheduleTasks(availableStartTime, availableEndTime, availableSlots, _scheduleList);

        // Non-recurring tasks that did not fit are moved to the next day
        if (_scheduleList.size() != scheduledTasks.size()) {
            // A task whose title matches a placed clone stays, since clones keep the original
            // title. Shifted tasks are saved right away and left out of the returned list.
            List<Instance> to_shift = Stream.of(_scheduleList)
                    .filter(task -> isNonRecurring(task))
                    .filter(task -> isNotDuplicateTitleOf(scheduledTasks, task))
                    .map(task -> shiftOneDay(task)).toList();
            repository.saveInstances(to_shift);
            newTaskList.removeAll(to_shift);
        }
        // Holds the remaining candidates, still marked unscheduled, followed by the placed clones
        // carrying their slot times.
        List<Instance> unscheduled_tasks = new ArrayList<>();
        unscheduled_tasks.addAll(newTaskList);
        unscheduled_tasks.addAll(scheduledTasks);
        return unscheduled_tasks;
    }

    /**
     * Recomputes start and end with TimeUtils.alignTime against the target day and clears the
     * scheduled flag. It mutates and returns the same instance.
     */
    private static Instance moveToDate(Date day, Instance instance) {
        instance.setScheduled(false);
        instance.setStartTime(new Date(TimeUtils.alignTime(day.getTime(), instance.getStartTime().getTime())));
        instance.setEndTime(new Date(TimeUtils.alignTime(day.getTime(), instance.getEndTime().getTime())));
        return instance;
    }

    private static boolean isNonRecurring(Instance task) {
        return "RRULE:FREQ=NONE".equals(task.getRepeatRecurrenceString());
    }

    /**
     * Zero means today, positive values mean later days and negative values mean past days.
     */
    private int daysFromToday(Date date) {
        // Both dates are reduced to their day start first, so the time of day does not affect the
        // count. Rounded, as a day across a daylight-saving change is 23 or 25 hours long.
        long diff = TimeUtils.getStartOfDay(date).getTime() - TimeUtils.getStartOfDay(new Date()).getTime();
        return (int) Math.round(diff / (double) TimeUnit.DAYS.toMillis(1));
    }

    /**
     * Calendar.add moves by calendar days, so a daylight-saving change does not shift the time of
     * day. Index 0 gives the current moment.
     */
    private Date dateAfterDays(int index) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, index);
        return new Date(calendar.getTimeInMillis());
    }

    private static Instance unschedule(Instance newTask) {
        newTask.setScheduled(false);
        return newTask;
    }


    private static boolean isTask(Instance i) {
        return "Task".equals(i.getType());
    }

    /**
     * Puts non-recurring tasks (rule FREQ=NONE) before recurring ones, and two of the same kind
     * compare equal. Example: a one-off task against a weekly one gives -1.
     */
    private int compareRecurrence(Instance t1, Instance t2) {
        return ("RRULE:FREQ=NONE".equals(t1.getRepeatRecurrenceString())) == ("RRULE:FREQ=NONE".equals(t2.getRepeatRecurrenceString())) ? 0
                : ("RRULE:FREQ=NONE".equals(t1.getRepeatRecurrenceString())) ? -1
                : 1;
    }

    /**
     * Places tasks in list order, so earlier tasks take the better slots, and each placement
     * updates the shared slots list before the next task is tried. A task with both time
     * preferences is first tried inside its preferred window. If nothing fits there and the task
     * allows fallback, the whole day window is tried. Tasks that fit nowhere are left out of the
     * result.
     */
    private List<Instance> scheduleTasks(long startTime, long endTime, List<Slot> slots, List<Instance> newTaskList) {
        List<Instance> scheduledInstance = new ArrayList<>();
        for (Instance task : newTaskList) {
            boolean fallBackToEndOfDay = false;

            //Check time Pref
            boolean hasTimePref = !TimeUtils.isUnspecified(task.getStartTimePreference()) && !TimeUtils.isUnspecified(task.getEndTimePreference());
            fallBackToEndOfDay = task.getScheduleIfPreferredTimeNotAvailable();
            List<Slot> slotList;
            if (hasTimePref) {
                long _startTime = TimeUtils.alignTime(startTime, task.getStartTimePreference().getTime());
                long _endTime = TimeUtils.alignTime(startTime, task.getEndTimePreference().getTime());
                slotList = findSlotList(task.getSplittable(), _startTime, _endTime, task.getDuration(), slots);
                if (slotList.size() > 0) {
                    scheduleInSlots(scheduledInstance, task, slotList, slots);
                } else if (fallBackToEndOfDay) {
                    slotList = findSlotList(task.getSplittable(), startTime, endTime, task.getDuration(), slots);
                    if (slotList.size() > 0) {
                        scheduleInSlots(scheduledInstance, task, slotList, slots);
                    }
                }
            } else {
                slotList = findSlotList(task.getSplittable(), startTime, endTime, task.getDuration(), slots);
                if (slotList.size() > 0)
                    scheduleInSlots(scheduledInstance, task, slotList, slots);

            }
        }
        return scheduledInstance;
    }

    /**
     * The original instance is not changed here, so scheduleDay's candidate list still holds it
     * unscheduled.
     */
    private void scheduleInSlots(List<Instance> scheduledInstance, Instance task, List<Slot> slots, List<Slot> schedule) {

        for (Slot slot : slots) {

            // Each slot gets its own copy of the task
            scheduleInstance(scheduledInstance, task.clone(), slot, schedule);
        }
    }

    /**
     * Gives the copy the slot's times and the scheduled flag. It then merges the slot into the
     * day's list as Busy, so later tasks cannot use that time.
     */
    private void scheduleInstance(List<Instance> scheduledInstance, Instance newTask, Slot slot, List<Slot> schedule) {
        newTask.setStartTime(new Date(slot.getStartTime()));
        newTask.setEndTime(new Date(slot.getEndTime()));
        newTask.setScheduled(true);
        scheduledInstance.add(newTask);
        slot.setStatus("Busy");
        mergeSlot(slot, schedule);
    }

    private boolean hasPreferredTimes(Instance o) {
        return !TimeUtils.isUnspecified(o.getStartTimePreference()) && !TimeUtils.isUnspecified(o.getEndTimePreference());
    }

    private static int compareSlotStartAscending(Slot s1, Slot s2) {
        return Long.compare(s1.getStartTime(), s2.getStartTime());
    }

    /**
     * Ascending, so priority 0 sorts before 1 and 2.
     */
    private static int comparePriority(Instance o1, Instance o2) {
        return Integer.compare(o1.getPriority(), o2.getPriority());
    }

    private static int compareSlotStart(Slot s1, Slot s2) {
        return Long.compare(s1.getStartTime(), s2.getStartTime());
    }

    private static int compareCreatedAt(Instance t1, Instance t2) {
        return Long.compare(t1.getCreatedAt().getTime(), t2.getCreatedAt().getTime());
    }

    /**
     * Groups creation times by integer division. Example: with divisor 1000, times 1500 and 2500
     * become 1 and 2, while 1500 and 1900 tie at 1. A negative divisor makes the order run
     * backwards.
     */
    private int compareCreatedDay(Instance t1, Instance t2, int divisor) {
        return Long.compare(t1.getCreatedAt().getTime() / divisor, t2.getCreatedAt().getTime() / divisor);
    }

    /**
     * Loops until nextInt is non-zero, so compareCreatedDay never divides by zero.
     */
    private int randomNonZero() {
        int num = 0;
        while (num == 0) {
            num = new Random().nextInt();
        }
        return num;
    }

    /**
     * Treats all tasks as equal, so using it in the sort chain leaves the previous order in place.
     */
    private static int compareNone(Instance t1, Instance t2) {
        return 0;
    }

    private static int compareDurationDescending(Instance t1, Instance t2) {
        return Long.compare(t2.getDuration(), t1.getDuration());
    }

    private static int compareDuration(Instance t1, Instance t2) {
        return Long.compare(t1.getDuration(), t2.getDuration());
    }

    /**
     * Compares preferred start times only when both tasks have both preferences; otherwise they
     * tie.
     */
    private int compareStartTimePreference(Instance instance1, Instance instance2) {
        return hasPreferredTimes(instance1) && hasPreferredTimes(instance2) ? Long.compare(instance1.getStartTimePreference().getTime(), instance2.getStartTimePreference().getTime()) : 0;
    }

    /**
     * A missing due date is treated as compareTime, the window start. Such a task sorts after
     * tasks due earlier and before tasks due later.
     */
    private static int compareDueDate(long compareTime, Instance task1, Instance task2) {
        long dueDate1 = task1.getDueDate() != null ? task1.getDueDate().getTime() : compareTime;
        long dueDate2 = task2.getDueDate() != null ? task2.getDueDate().getTime() : compareTime;
        return Long.compare(dueDate1, dueDate2);
    }

    private static boolean startsBefore(long compareTime, Instance t) {
        return t.getStartTime().getTime() < compareTime;
    }

    /**
     * Drops tasks whose category is in the setting's excluded categories.
     */
    private Predicate<Instance> settingFilter(long startTime, TaskSetting taskSetting) {
        return t -> {
            if (taskSetting.getExcludeCategories().contains(t.getCategory())) {
                return false;
            }
            return true;
        };
    }

    /**
     * Filters by the setting's scheduleTasksWith value against each task's priority.
     */
    private boolean matchesTaskSchedule(Instance item, TaskSetting setting) {
        int goal = setting.getScheduleTasksWith();
        Predicate<Instance> priorityFilter = t -> t.getPriority() == 0;
        Predicate<Instance> priority1Filter = t -> 1 == t.getPriority();
        Predicate<Instance> priority2Filter = t -> 2 == t.getPriority();

        // Goal 1 keeps tasks of priority 0 or 1, and goal 2 tasks of priority 1 or 2.
        if (1 == goal && !Predicate.Util.or(priorityFilter, priority1Filter).test(item)) {
            return false;
        }
        if (2 == goal && !Predicate.Util.or(priority1Filter, priority2Filter).test(item)) {
            return false;
        }
        // Goal 3 keeps only priority 0, goal 4 only priority 1 and goal 5 only priority 2. Any
        // other value keeps every task.
        if (3 == goal && !priorityFilter.test(item)) {
            return false;
        }
        if (4 == goal && !priority1Filter.test(item)) {
            return false;
        }
        if (5 == goal && !priority2Filter.test(item)) {
            return false;
        }
        return true;
    }

    private boolean passesTaskGoal(TaskSetting setting, Instance t) {
        return matchesTaskSchedule(t, setting);
    }

    /**
     * Filters and orders the day's candidates. The sorts run from weakest to strongest key: each
     * later sort decides first, and earlier ones only order its ties, since equal elements keep
     * their order. The resulting order is the getGoal key first (1 shorter duration, 2 longer, 3
     * earlier due date, 4 created-day buckets, other values none). After that come priority,
     * preferred start time, tasks with preferences before those without, non-recurring tasks
     * first, and creation time last.
     */
    private List<Instance> sortTasks(TaskSetting taskSetting, long startTime, long endTime, List<Instance> tasks) {
        final long compareTime = startTime;
        // The ordering goal comes from getGoal, separate from the scheduleTasksWith value used for
        // filtering. Only one of the four goal-specific sorts below is active at a time.
        final int goal = taskSetting.getGoal();
        final boolean enableDurationOrder = 1 == goal;
        final boolean enableLongerDurationOrder = 2 == goal;
        final boolean enableDueDateOrder = 3 == goal;
        //Introduces randomization by dividing the creation time by a random value
        final boolean enableCreatedDayOrder = 4 == goal;
        Predicate<Instance> filter = t -> passesTaskGoal(taskSetting, t);
        Predicate<Instance> settingFilter = settingFilter(startTime, taskSetting);

        Comparator<Instance> comparator = (t1, t2) -> compareRecurrence(t1, t2);
        Comparator<Instance> comparatorPriority = (t1, t2) -> comparePriority(t1, t2);
        Comparator<Instance> comparatorPreferred = (t1, t2) -> comparePreferred(t1, t2);
        Comparator<Instance> comparatorStartTime = (t1, t2) -> compareStartTimePreference(t1, t2);
        Comparator<Instance> comparatorCreated = (t1, t2) -> compareCreatedAt(t1, t2);
        Comparator<Instance> comparatorDate = (t1, t2) -> compareDueDate(compareTime, t1, t2);
        //Shorter
        Comparator<Instance> comparatorDuration = (t1, t2) -> compareDuration(t1, t2);
        //Longer
        Comparator<Instance> comparatorDurationDescending = (t1, t2) -> compareDurationDescending(t1, t2);

        // One divisor for the whole sort, so that every comparison agrees with the others.
        final int createdDayDivisor = randomNonZero();
        Comparator<Instance> comparatorCreatedDay = (t1, t2) -> compareCreatedDay(t1, t2, createdDayDivisor);

        Comparator<Instance> comparatorNone = (t1, t2) -> compareNone(t1, t2);


        // Example with goal 1: a 15-minute priority 1 task comes before a 60-minute priority 0
        // task, because the duration sort runs after the priority sort.
        return Stream.of(tasks)
                .filter(s -> settingFilter.test(s))
                .filter(t -> filter.test(t))
                //Non-recurring tasks first compare
                .sorted(comparatorCreated)
                .sorted(comparator)
                .sorted(comparatorPreferred)
                .sorted(comparatorStartTime)
                .sorted(comparatorPriority)
                .sorted((!enableDueDateOrder) ? comparatorNone : comparatorDate)
                .sorted((!enableDurationOrder) ? comparatorNone : comparatorDuration)
                .sorted((!enableLongerDurationOrder) ? comparatorNone : comparatorDurationDescending)
                .sorted((!enableCreatedDayOrder) ? comparatorNone : comparatorCreatedDay).toList();
    }

    /**
     * Tasks with both time preferences sort before tasks without them; two of the same kind tie.
     */
    private int comparePreferred(Instance instance1, Instance instance2) {
        return hasPreferredTimes(instance1) == hasPreferredTimes(instance2) ? 0 : (hasPreferredTimes(instance2)) ? 1 : -1;
    }

    private static boolean isNotManuallyModified(Instance instance) {
        return !instance.getManuallyModified();
    }

    /**
     * Computes the configured day end and moves it to the next day when it is not after the
     * configured start: a 22:00 start with a 06:00 end gives 06:00 the next morning. Returns -1
     * when that end is before startTime, otherwise the end rounded with TimeUtils.roundToMinute.
     */
    private long computeDayEnd(long startTime, int daysFromDate, List<TaskSetting> taskSettings, List<Alarm> alarms) {
        TaskSetting taskSetting = (repository.findTaskSettingForDates(taskSettings, dateAfterDays(daysFromDate)));
        long availableStartTime = TimeUtils.alignTime(dateAfterDays(daysFromDate).getTime(), taskSetting.getDayStartTime().getTime());
        long availableEndTime = TimeUtils.alignTime(dateAfterDays(daysFromDate).getTime(), taskSetting.getDayEndTime().getTime());
        if (availableStartTime >= availableEndTime) {
            availableEndTime = availableEndTime + TimeUnit.DAYS.toMillis(1);
        }
        if (availableEndTime < startTime)
            return -1;
        availableEndTime = TimeUtils.roundToMinute(availableEndTime);
        return availableEndTime;
    }


    private static boolean isNotDeletedFlag(Instance instance) {
        return (!instance.getDeleted());
    }


    private static boolean isNotComplete(Instance instance) {
        return (!instance.getComplete());
    }

    private static boolean isNotDuplicateTitleOf(List<Instance> dayInstances, Instance instance) {
        return (!InstanceScheduler.hasTitleIn(instance, dayInstances));
    }

    /**
     * Exact, case-sensitive title match against each other instance; each other instance's title
     * must be non-null.
     */
    private static boolean hasTitleIn(Instance instance, List<Instance> instances) {
        for (Instance other : instances) {
            if (other.getTitle().equals(instance.getTitle())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Finds when placing may begin. For today, it returns -1 once now is past the day end, and
     * otherwise usually the later of now and the alarm or day start. Other days start at the alarm
     * time when alarm scheduling applies and an alarm is found, else at the day start. Example:
     * with a day of 08:00–22:00 and no alarm, now 07:00 gives 08:00 and now 14:00 gives 14:00.
     */
    private long computeDayStart(int daysFromDate, TaskSetting taskSetting, List<Alarm> alarms, List<Instance> tasks) {
        boolean IS_TODAY = (0 == daysFromDate);
        long startTime = System.currentTimeMillis();
        long availableStartTime = TimeUtils.alignTime(dateAfterDays(daysFromDate).getTime(), taskSetting.getDayStartTime().getTime());
        long availableEndTime = TimeUtils.alignTime(dateAfterDays(daysFromDate).getTime(), taskSetting.getDayEndTime().getTime());
        if (availableStartTime >= availableEndTime) {
            availableEndTime = availableEndTime + TimeUnit.DAYS.toMillis(1);
        }


        if (IS_TODAY) {
            if (startTime > availableEndTime) {//Today, the time has passed out for scheduling
                return -1;
            }
            final long startTimeFinal = startTime;
            // Tasks already scheduled to start before now show the day is under way. In that case
            // the start stays at now, ignoring both the alarm and the day start.
            long rescheduledCount = Stream.of(tasks)
                    .filter(t -> t.getScheduled())
                    .filter(t -> startsBefore(startTimeFinal, t)).count();
            if (rescheduledCount == 0) {
                if (taskSetting.getScheduleBasedOnAlarm()) {
                    Alarm alarm = findAlarm(daysFromDate, alarms);
                    if (alarm != null) {
                        startTime = Math.max(alarm.getTime().getTime(), startTime);
                    } else {
                        startTime = Math.max(startTime, availableStartTime);
                    }
                } else
                    startTime = Math.max(startTime, availableStartTime);
            }
            availableStartTime = startTime;
        } else {
            if (taskSetting.getScheduleBasedOnAlarm()) {
                Alarm alarm = findAlarm(daysFromDate, alarms);
                if (alarm != null) {
                    availableStartTime = alarm.getTime().getTime();
                }
            }//By default schedule based on day start time
        }
        if (availableStartTime == -1) return -1;

        availableStartTime = TimeUtils.roundToMinute(availableStartTime);
        return availableStartTime;
    }

    /**
     * The hour limit is read from preferences, defaulting to 12, and passed with the alarm list
     * and the day's date to the repository's alarm lookup.
     */
    private Alarm findAlarm(int day, List<Alarm> array) {
        int maxTimeAllowed = getRepository().getInt(PreferenceData.IGNORE_ALARMS_OCCURRING_AFTER_X_HOUR_OF_THE_DAY.toString(), 12);
        Alarm alarm = getRepository().findAlarm(array, dateAfterDays(day), maxTimeAllowed);
        return alarm;
    }

}
