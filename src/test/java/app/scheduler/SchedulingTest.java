/*
 * Tests the scheduling layer (ScheduleActionHandler, and InstanceScheduler with its slot helpers)
 * on the DataManager from Background.dataManager, using the executors from MyApplication's
 * component. Times come from day(), relative to today. Database setup runs inside Background.call,
 * and asynchronous actions are turned into a blocking value by result, which pumps the main looper
 * until the callback fires. The tests also check recurrence rule rewriting and expansion, and
 * reading device calendars from a test content provider registered under the calendar authority.
 */
package app.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.AppExecutors;
import asd.myschedule.MyApplication;
import asd.myschedule.data.model.db.TaskSetting;
import asd.myschedule.data.model.db.newdb.Event;
import asd.myschedule.data.model.db.newdb.Instance;
import asd.myschedule.data.model.db.newdb.NewTask;
import asd.myschedule.data.model.others.ScheduleActionResult;
import asd.myschedule.data.model.others.calendar.CalenderItem;
import asd.myschedule.data.model.others.schedule.Slot;
import asd.myschedule.ui.common.preferences.data.PreferenceData;
import parser.RecurrenceParser;
import recurrence.RecurrenceExpander;
import repository.DataManager;
import testing.Background;
import utils.RecurrenceUtils;

@RunWith(RobolectricTestRunner.class)
public class SchedulingTest {
    /**
     * One hour in milliseconds (3,600,000); durations and offsets below are multiples or fractions
     * of it.
     */
    private static final long HOUR = TimeUnit.HOURS.toMillis(1);
    /**
     * JUnit makes a new test-class instance for each test method, so these fields are rebuilt
     * every test, and the handler always uses this test's service and executors.
     */
    private final DataManager service = Background.dataManager();
    private final AppExecutors executors = ((MyApplication) RuntimeEnvironment.getApplication()).appComponent.getExecutors();
    private final ScheduleActionHandler actions = new ScheduleActionHandler(service, executors);

    /**
     * Returns today's date shifted by fromToday days, at hour:00:00.000. A Calendar is returned so
     * callers can take either getTime or getTimeInMillis.
     */
    private static Calendar day(int fromToday, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * The duration is set to end minus start, and the title is "Item " plus the refId. The type,
     * rule and times vary; the remaining arguments are fixed.
     */
    private static Instance instance(String refId, String type, String rule, long start, long end) {
        return new Instance(refId, type, "Item " + refId, "", new Date(start), new Date(end), new Date(0), new Date(0), false,
                null, end - start, rule, "", 0, "Work", "img", "#43A047", null, false, false, false, false, null, false,
                false, new Date(), false);
    }

    private List<Instance> stored() throws Exception {
        return Background.call(() -> (List<Instance>) service.loadAllInstances());
    }

    /**
     * Adapts any handler call that reports through a ScheduleActionCallback, so result can feed it
     * a callback that completes a future.
     */
    private interface Action {
        void run(app.callbacks.ScheduleActionCallback callback);
    }

    /**
     * Polls up to 50 times at 10 ms, about half a second, idling the main looper each time so
     * callbacks posted there can run. get then waits up to 5 seconds and throws TimeoutException
     * if the callback never fired.
     */
    private static ScheduleActionResult result(Action action) throws Exception {
        CompletableFuture<ScheduleActionResult> result = new CompletableFuture<>();
        action.run(result::complete);
        for (int i = 0; i < 50 && !result.isDone(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get(5, TimeUnit.SECONDS);
    }

    @Test
    public void weeklyEventOverTwoWeeksGivesItsInstancesOnce() throws Exception {
        Event yoga = new Event();
        yoga.setRefId("yoga");
        yoga.setTitle("Yoga");
        // The series starts a week before today at 18:00 and lasts one hour.
        yoga.setStartTime(day(-7, 18).getTime());
        yoga.setEndTime(new Date(day(-7, 18).getTimeInMillis() + HOUR));
        yoga.setRepeatRecurrenceString("RRULE:FREQ=WEEKLY");
        Background.call(() -> {
            service.updateEvent(yoga);
            InstanceScheduler scheduler = new InstanceScheduler(service, executors, null);
            // Running the same window twice checks that regenerating does not duplicate instances.
            // The window from today to day 14 holds today's and day 7's 18:00 occurrences, but not
            // the one a week ago.
            scheduler.regenerateInstances(service, day(0, 0), day(14, 0));
            scheduler.regenerateInstances(service, day(0, 0), day(14, 0));
            return null;
        });

        List<Instance> instances = stored();
        assertEquals(2, instances.size());
        // Instances come back in start order: today's first, then day 7's, whose end is 19:00.
        assertEquals(day(0, 18).getTime(), instances.get(0).getStartTime());
        assertEquals(day(7, 18).getTimeInMillis() + HOUR, instances.get(1).getEndTime().getTime());
        assertEquals("Event", instances.get(1).getType());
    }

    @Test
    public void tasksArePlacedInTheFreeTimeAroundABusyEvent() throws Exception {
        TaskSetting workday = new TaskSetting();
        workday.setName("Workday");
        // Set with today's date, yet the assertions expect the same 09:00 to 12:00 hours to apply
        // tomorrow.
        workday.setDayStartTime(day(0, 9).getTime());
        workday.setDayEndTime(day(0, 12).getTime());
        // 1 h, 30 min and 2 h. After tomorrow's 09:00 to 10:00 meeting, only 10:00 to 12:00 is
        // free, so 1 h plus 30 min fit, and the 2 h task cannot fit in the remaining 30 minutes.
        List<Long> durations = Arrays.asList(HOUR, HOUR / 2, 2 * HOUR);
        Background.call(() -> {
            service.updateTaskSetting(workday);
            service.insertInstance(instance("meeting", "Event", "RRULE:FREQ=NONE", day(1, 9).getTimeInMillis(), day(1, 10).getTimeInMillis()));
            for (int i = 0; i < durations.size(); i++) {
                NewTask task = new NewTask();
                task.setRefId("task" + i);
                task.setTitle("Task " + i);
                task.setCreatedAt(day(1, 8).getTime());
                task.setRepeatRecurrenceString("RRULE:FREQ=NONE");
                task.setDuration(durations.get(i));
                task.setStartTimePreference(new Date(0));
                task.setEndTimePreference(new Date(0));
                task.setCategory("Work");
                service.insertNewTask(task);
            }
            InstanceScheduler scheduler = new InstanceScheduler(service, executors, null);
            // Instances for the coming week are built first; scheduleWeek then places the tasks
            // among them.
            scheduler.regenerateInstances(service, day(0, 0), day(7, 0));
            scheduler.scheduleWeek();
            return null;
        });

        List<Instance> tomorrow = Background.call(() -> (List<Instance>) service.loadTasksForDate(day(1, 0).getTime()));
        List<Instance> placed = new ArrayList<>();
        // Only task instances marked as scheduled count; the meeting and the unplaced task are
        // filtered out.
        for (Instance i : tomorrow) if ("Task".equals(i.getType()) && i.getScheduled()) placed.add(i);
        assertEquals(2, placed.size());
        // Each placed task is checked against the meeting and against every task checked before
        // it, so the list grows as the loop runs and any pairwise overlap fails.
        List<long[]> busy = new ArrayList<>();
        busy.add(new long[]{day(1, 9).getTimeInMillis(), day(1, 10).getTimeInMillis()});
        for (Instance task : placed) {
            long start = task.getStartTime().getTime();
            long end = task.getEndTime().getTime();
            assertEquals(task.getDuration(), end - start);
            assertTrue(start >= day(1, 10).getTimeInMillis() && end <= day(1, 12).getTimeInMillis());
            for (long[] other : busy) assertTrue(end <= other[0] || start >= other[1]);
            busy.add(new long[]{start, end});
        }
        // the two-hour task does not fit and waits for the next day
        Instance rest = Background.call(() -> service.getInstancesByRefId("task2").get(0));
        assertTrue(utils.TimeUtils.isSameDay(day(2, 0).getTime(), rest.getStartTime()));
    }

    @Test
    public void actionsChangeTheStoredInstanceAndReportTheirCode() throws Exception {
        long start = day(1, 9).getTimeInMillis();
        NewTask report = new NewTask();
        report.setRefId("a");
        report.setTitle("Report");
        Background.call(() -> {
            service.insertNewTask(report);
            // Tomorrow: task a from 09:00 to 10:00, events b from 11:00 to 12:00, c from 14:00 to
            // 15:00, and d from 16:00 to 19:00.
            service.insertInstance(instance("a", "Task", "RRULE:FREQ=NONE", start, start + HOUR));
            service.insertInstance(instance("b", "Event", "RRULE:FREQ=NONE", start + 2 * HOUR, start + 3 * HOUR));
            service.insertInstance(instance("c", "Event", "RRULE:FREQ=NONE", start + 5 * HOUR, start + 6 * HOUR));
            service.insertInstance(instance("d", "Event", "RRULE:FREQ=NONE", start + 7 * HOUR, start + 10 * HOUR));
            return null;
        });
        // Index 0 is a, the row with the earliest start.
        Instance a = stored().get(0);

        assertEquals(12, result(cb -> actions.toggleCompleteAsync(a, cb)).getResultCode());
        assertTrue(stored().get(0).getComplete());

        Instance moved = stored().get(0);
        // A 30-minute move puts a at 09:30 to 10:30 and marks it as changed by hand.
        assertEquals(20, result(cb -> actions.moveInstanceAsync(moved, HOUR / 2, cb)).getResultCode());
        assertEquals(start + HOUR / 2, stored().get(0).getStartTime().getTime());
        assertTrue(stored().get(0).getManuallyModified());

        Instance longer = stored().get(0);
        // Adding an hour moves the end from 10:30 to 11:30. The result's data holds the extension
        // in milliseconds.
        ScheduleActionResult extended = result(cb -> actions.resizeInstanceAsync(longer, HOUR, cb));
        assertEquals(14, extended.getResultCode());
        assertEquals(HOUR, ((Number) extended.getData()).longValue());
        assertEquals(start + HOUR / 2 + 2 * HOUR, stored().get(0).getEndTime().getTime());

        // ending inside the event is allowed but warned about
        Instance again = stored().get(0);
        // 15 more minutes gives 09:45 to 11:45, which runs into b at 11:00.
        assertEquals(48, result(cb -> actions.moveInstanceAsync(again, HOUR / 4, cb)).getResultCode());

        Instance dragged = stored().get(0);
        // Index 1 is b, ending at 12:00; the drag should start a exactly there.
        Instance target = stored().get(1);
        assertEquals(0, result(cb -> actions.dragInstanceAsync(new CalenderItem("Task", "", "", dragged),
                new CalenderItem("Event", "", "", target), cb)).getResultCode());
        Instance afterDrag = Background.call(() -> service.getInstancesByRefId("a").get(0));
        assertEquals(target.getEndTime(), afterDrag.getStartTime());

        Instance renamed = afterDrag.clone();
        renamed.setTitle("Renamed");
        // The edited clone is passed with the unedited row and scope 0. The new title should be
        // stored under refId a.
        assertEquals(2, result(cb -> actions.updateInstanceSeriesAsync(renamed, afterDrag, 0, cb)).getResultCode());
        assertEquals("Renamed", Background.call(() -> service.getInstancesByRefId("a").get(0)).getTitle());

        // an event is checked against the other events, not against its own old time
        Instance event = Background.call(() -> service.getInstancesByRefId("b").get(0));
        // b moves from 11:00–12:00 to 11:30–12:30. That overlaps only its own old time, and 48 is
        // not expected.
        assertEquals(20, result(cb -> actions.moveInstanceAsync(event, HOUR / 2, cb)).getResultCode());
        Instance eventAgain = Background.call(() -> service.getInstancesByRefId("b").get(0));
        // From 11:30, three hours later gives 14:30 to 15:30, which overlaps c at 14:00 to 15:00.
        assertEquals(48, result(cb -> actions.moveInstanceAsync(eventAgain, 3 * HOUR, cb)).getResultCode());
        // a longer event moved over a shorter one overlaps it too
        Instance longEvent = Background.call(() -> service.getInstancesByRefId("d").get(0));
        // Minus two and a half hours moves d from 16:00–19:00 to 13:30–16:30, which covers all of
        // c.
        assertEquals(48, result(cb -> actions.moveInstanceAsync(longEvent, -5 * HOUR / 2, cb)).getResultCode());
    }

    @Test
    public void aSpringForwardNightStillLeavesTomorrowADayAway() throws Exception {
        // The original default zone is saved so the finally block can restore it and later tests
        // run in the real zone. today is read before the switch.
        TimeZone zone = TimeZone.getDefault();
        Calendar today = Calendar.getInstance();
        // clocks go forward at 01:00 today, so today is 23 hours long
        TimeZone.setDefault(new SimpleTimeZone(0, "Spring", today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0,
                (int) HOUR, (today.get(Calendar.MONTH) + 6) % 12, 1, 0, (int) HOUR));
        try {
            TaskSetting allDay = new TaskSetting();
            allDay.setName("All day");
            // Start and end are the same midnight.
            allDay.setDayStartTime(day(0, 0).getTime());
            allDay.setDayEndTime(day(0, 0).getTime());
            Background.call(() -> {
                service.updateTaskSetting(allDay);
                // A one-minute task tomorrow at 09:00, which should stay on tomorrow's date after
                // scheduling.
                service.insertInstance(instance("next", "Task", "RRULE:FREQ=NONE", day(1, 9).getTimeInMillis(), day(1, 9).getTimeInMillis() + 60000));
                new InstanceScheduler(service, executors, null).scheduleWeek();
                return null;
            });
            // tomorrow's task is planned in tomorrow's hours, not in what is left of today
            Instance next = Background.call(() -> service.getInstancesByRefId("next").get(0));
            assertTrue(utils.TimeUtils.isSameDay(day(1, 0).getTime(), next.getStartTime()));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * A daily one-hour walk at 07:00 starting today. Regenerating from today to day 4 gives the
     * four instances the delete test expects.
     */
    private void storeDailySeries(String refId) throws Exception {
        Event walk = new Event();
        walk.setRefId(refId);
        walk.setTitle("Walk");
        walk.setStartTime(day(0, 7).getTime());
        walk.setEndTime(new Date(day(0, 7).getTimeInMillis() + HOUR));
        walk.setRepeatRecurrenceString("RRULE:FREQ=DAILY");
        Background.call(() -> {
            service.updateEvent(walk);
            new InstanceScheduler(service, executors, null).regenerateInstances(service, day(0, 0), day(4, 0));
            return null;
        });
    }

    /**
     * Keeps the series order, so each list position stays the same occurrence across reloads.
     */
    private static List<Boolean> deletedFlags(List<Instance> series) {
        List<Boolean> flags = new ArrayList<>();
        for (Instance i : series) flags.add(i.getDeleted());
        return flags;
    }

    @Test
    public void deleteScopesCoverThisThisAndFollowingOrTheSeries() throws Exception {
        storeDailySeries("walk");
        List<Instance> series = Background.call(() -> service.getInstancesByRefId("walk"));
        assertEquals(4, series.size());

        // Scope 0 marks only the chosen occurrence, index 1, as deleted.
        assertEquals(9, result(cb -> actions.deleteInstanceOrSeriesAsync(series.get(1), 0, cb)).getResultCode());
        assertEquals(Arrays.asList(false, true, false, false), deletedFlags(Background.call(() -> service.getInstancesByRefId("walk"))));

        // Reloaded so the next call works on current rows, not on copies from before the first
        // delete.
        List<Instance> reloaded = Background.call(() -> service.getInstancesByRefId("walk"));
        // Cleared first, so the next assertion proves that this delete set the flag.
        service.putBoolean(PreferenceData.RESCHEDULE_REQUIRED.toString(), false);
        // Scope 1 on index 2 marks it and every later occurrence, and the Event row itself is also
        // marked deleted.
        assertEquals(9, result(cb -> actions.deleteInstanceOrSeriesAsync(reloaded.get(2), 1, cb)).getResultCode());
        assertTrue(service.getBoolean(PreferenceData.RESCHEDULE_REQUIRED.toString(), false));
        assertEquals(Arrays.asList(false, true, true, true), deletedFlags(Background.call(() -> service.getInstancesByRefId("walk"))));
        assertTrue(((Event) Background.call(() -> service.loadAllEvents()).get(0)).getDeleted());

        List<Instance> all = Background.call(() -> service.getInstancesByRefId("walk"));
        // Scope 2, called on the last occurrence, still marks the whole series, including index 0,
        // which was untouched before.
        assertEquals(9, result(cb -> actions.deleteInstanceOrSeriesAsync(all.get(3), 2, cb)).getResultCode());
        assertEquals(Arrays.asList(true, true, true, true), deletedFlags(Background.call(() -> service.getInstancesByRefId("walk"))));
    }

    @Test
    public void changingTheTaskSettingActivatesItFromThatDay() throws Exception {
        TaskSetting home = new TaskSetting();
        home.setName("Home");
        TaskSetting office = new TaskSetting();
        office.setName("Office");
        Background.call(() -> {
            service.updateTaskSetting(home);
            service.updateTaskSetting(office);
            return null;
        });
        List<TaskSetting> settings = Background.call(() -> (List<TaskSetting>) service.loadAllTaskSettings());
        // Activates Office by hand from day 2 at 09:00. The test expects result code 0.
        assertEquals(0, result(cb -> actions.updateManualActivationAsync(settings, settings.get(1), day(2, 9).getTime(), cb)).getResultCode());

        List<TaskSetting> saved = Background.call(() -> (List<TaskSetting>) service.loadAllTaskSettings());
        // The day before the activation still gets Home; from the activation day on, Office is
        // chosen.
        assertEquals("Home", service.findTaskSettingForDates(saved, day(1, 9).getTime()).getName());
        assertEquals("Office", service.findTaskSettingForDates(saved, day(2, 9).getTime()).getName());
    }

    @Test
    public void validationRefusesBadEventsAndTasks() {
        long start = day(1, 9).getTimeInMillis();
        // Three invalid inputs each give their own code: an end before the start, an empty title,
        // and a task whose duration is one second. A well-formed event gives 0.
        Instance backwards = instance("x", "Event", "RRULE:FREQ=NONE", start, start - HOUR);
        assertEquals(5, actions.validateInstance(backwards));
        Instance untitled = instance("x", "Event", "RRULE:FREQ=NONE", start, start + HOUR);
        untitled.setTitle("");
        assertEquals(42, actions.validateInstance(untitled));
        Instance tooShort = instance("x", "Task", "RRULE:FREQ=NONE", start, start);
        tooShort.setDuration(1000);
        assertEquals(41, actions.validateInstance(tooShort));
        assertEquals(0, actions.validateInstance(instance("x", "Event", "RRULE:FREQ=NONE", start, start + HOUR)));
    }

    @Test
    public void busySlotsSplitTheFreeTimeAndTheFirstFittingSlotIsFound() {
        InstanceScheduler scheduler = new InstanceScheduler(service, executors, null);
        long nine = day(1, 9).getTimeInMillis();
        List<Slot> slots = new ArrayList<>();
        // One free slot from 09:00 to 13:00. A busy hour from 10:00 to 11:00 splits it into free
        // 09:00–10:00, busy 10:00–11:00 and free 11:00–13:00.
        slots.add(new Slot(nine, nine + 4 * HOUR, "Available"));
        scheduler.mergeSlot(new Slot(nine + HOUR, nine + 2 * HOUR, "Busy"), slots);
        assertEquals(3, slots.size());
        assertEquals("Available", slots.get(0).getStatus());
        assertEquals(nine + HOUR, slots.get(0).getEndTime());

        // 90 minutes does not fit in the 60-minute first slot, so the search returns the slot
        // starting at 11:00.
        Slot found = scheduler.findFreeSlot(nine, nine + 4 * HOUR, 90 * 60000L, slots);
        assertEquals(nine + 2 * HOUR, found.getStartTime());
        // No free slot is three hours long (the longest is two), so the result is null.
        assertNull(scheduler.findFreeSlot(nine, nine + 4 * HOUR, 3 * HOUR, slots));

        // an entry from the first free slot over the busy one into the next leaves only 12:00-13:00
        scheduler.mergeSlot(new Slot(nine + HOUR / 2, nine + 3 * HOUR, "Busy"), slots);
        assertEquals(nine + 3 * HOUR, scheduler.findFreeSlot(nine, nine + 4 * HOUR, HOUR, slots).getStartTime());
    }

    @Test
    public void recurrenceHandlesThePrefixAndADateOnlyUntil() {
        long start = day(0, 10).getTimeInMillis();
        // A date-only UNTIL value in yyyyMMdd form for the day after tomorrow.
        String until = utils.DateFormatter.format(day(2, 0).getTime(), "yyyyMMdd", java.util.Locale.US);
        // Adding UNTIL removes the COUNT part of the rule.
        String rule = RecurrenceUtils.withUntil("RRULE:FREQ=DAILY;COUNT=10", until);
        assertFalse(rule.contains("COUNT"));
        List<Long> occurrences = new RecurrenceExpander().expand(new RecurrenceParser().parse(rule), start, 7, day(0, 0).getTimeInMillis(), true);
        // today, tomorrow and the UNTIL day, each at 10:00
        assertEquals(Arrays.asList(start, day(1, 10).getTimeInMillis(), day(2, 10).getTimeInMillis()), occurrences);
        // A rule with FREQ=NONE comes back unchanged.
        assertEquals("RRULE:FREQ=NONE", RecurrenceUtils.withUntil("RRULE:FREQ=NONE", until));
    }

    @Test
    public void deviceCalendarsComeBackWithNamesIdsAndColours() throws Exception {
        // Registers the test provider under the calendar authority, so the resolver's calendar
        // queries reach it.
        Robolectric.setupContentProvider(testing.CalendarsProvider.class, CalendarContract.AUTHORITY);
        CompletableFuture<Map> answer = new CompletableFuture<>();
        actions.loadCalendarsAsync(RuntimeEnvironment.getApplication().getContentResolver(), answer::complete);
        // Same polling as result: callbacks posted to the main looper run while waiting.
        for (int i = 0; i < 50 && !answer.isDone(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Map calendars = answer.get(5, TimeUnit.SECONDS);
        // Two calendars are expected: ids 1 and 2, colours as hex strings, two display names, and
        // no error entry.
        assertEquals(Arrays.asList(1L, 2L), calendars.get(actions.calendarIdsKey));
        assertEquals(Arrays.asList("#1E88E5", "#E53935"), calendars.get(actions.calendarColorsKey));
        assertEquals(2, ((List) calendars.get(actions.displayNameKey)).size());
        assertNull(calendars.get(actions.calendarErrorKey));
        // The cursor the provider gave out last must be closed once the calendars have been read.
        assertTrue(testing.CalendarsProvider.last.isClosed());
    }
}
