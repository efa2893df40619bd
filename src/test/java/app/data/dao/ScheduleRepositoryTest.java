/*
 * Checks the Room-backed schedule DAO against a fresh in-memory database for each test, run under
 * Robolectric. setUp builds the database and gets the DAO from ScheduleRepositoryFactory, handing
 * it suppliers for the database and the application context, and tearDown closes it. Helper
 * methods build dates at exact minutes and Instance and Alarm rows that differ only in the fields
 * under test. Each test writes through the DAO and then asserts on its queries, or on db.hasAlarm,
 * to pin down day boundaries, name matching, replace-on-same-id, alarm and setting selection, and
 * clearing.
 */
package app.data.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.room.Room;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import asd.myschedule.data.local.db.AppDatabase;
import asd.myschedule.data.model.db.Alarm;
import asd.myschedule.data.model.db.TaskSetting;
import asd.myschedule.data.model.db.newdb.Event;
import asd.myschedule.data.model.db.newdb.Instance;

@RunWith(RobolectricTestRunner.class)
public class ScheduleRepositoryTest {
    /**
     * Kept as a field so tests can call AppDatabase queries such as hasAlarm directly, and so
     * tearDown can close the same instance the DAO uses.
     */
    private AppDatabase db;
    private ScheduleDao repository;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // Room throws on queries from the main thread unless allowed, and the tests call the DAO
        // synchronously on the test thread. An in-memory database disappears when closed, so no
        // rows carry over between tests.
        db = Room.inMemoryDatabaseBuilder(context, AppDatabase.class).allowMainThreadQueries().build();
        repository = ScheduleRepositoryFactory.create(() -> db, () -> context).get();
    }

    @After
    public void tearDown() {
        // Closing drops the in-memory data, which is why every test starts from empty tables.
        db.close();
    }

    /**
     * clear() zeroes every field, including seconds and milliseconds, before the set call. Two
     * calls with the same arguments therefore give equal Dates, which the exact equality
     * assertions depend on. The month and year are fixed, and the default time zone applies.
     */
    private static Date at(int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2026, Calendar.MARCH, day, hour, minute);
        return c.getTime();
    }

    /**
     * The refId is built from the title, so two rows with the same title share a refId. Only the
     * title, start and end vary; every other constructor argument is fixed.
     */
    private static Instance instance(String title, Date start, Date end) {
        return new Instance("ref-" + title, "Event", title, "", start, end, new Date(0), new Date(0), false, null,
                0L, "RRULE:FREQ=NONE", "No repeat", 0, "Work", null, null, null, false, false, false, false, null,
                false, true, new Date(), false);
    }

    /**
     * Only the name, ring time and recurrence rule vary; the remaining constructor arguments are
     * fixed.
     */
    private static Alarm alarm(String name, Date time, String rule) {
        return new Alarm(0, name, time, true, rule, "", false, "", "ALARM_TYPE_NORMAL");
    }

    @Test
    public void storedRowsAreFoundByDateByNameAndByKind() {
        // Two rows fall on day 10 (09:00 and 14:00) and one on day 11, so date, name and combined
        // queries each give a different count.
        repository.insertInstance(instance("Standup", at(10, 9, 0), at(10, 9, 15)));
        repository.insertInstance(instance("Review", at(10, 14, 0), at(10, 15, 0)));
        repository.insertInstance(instance("Standup", at(11, 9, 0), at(11, 9, 15)));
        Event event = new Event();
        event.setTitle("Conference");
        // The event was never inserted, so the assertion on loadAllEvents relies on updateEvent
        // storing a row that does not exist yet.
        repository.updateEvent(event);

        // The query time is midday, yet both day-10 rows come back, ordered by start time, while
        // the day-11 row is left out. Only the calendar day of the argument matters.
        List<Instance> day = repository.loadTasksForDate(at(10, 12, 0));
        assertEquals(Arrays.asList("Standup", "Review"), titles(day));
        // Querying at midnight of day 11 with the name finds just the one Standup that starts that
        // day.
        assertEquals(1, repository.findTasksForDateAndName(at(11, 0, 0), "Standup").size());
        assertEquals(2, repository.findTasksByName("Standup").size());
        // Rows that share a refId are still separate rows, so all three are kept.
        assertEquals(3, repository.loadAllInstances().size());
        assertEquals("Conference", ((Event) repository.loadAllEvents().get(0)).getTitle());
    }

    @Test
    public void hasAlarmMatchesTimeAndName() {
        repository.insertAlarm(alarm("Wake up", at(12, 7, 0), "RRULE:FREQ=NONE"));

        // The match needs both the same minute and the same name: another name, or the same name
        // one minute later, both give false.
        assertTrue(db.hasAlarm(at(12, 7, 0), "Wake up"));
        assertFalse(db.hasAlarm(at(12, 7, 0), "Gym"));
        assertFalse(db.hasAlarm(at(12, 7, 1), "Wake up"));
    }

    @Test
    public void dayQueriesIncludeMidnightAndExcludeTheNextDay() {
        // Edge cases around day 10: one row starts exactly at its midnight, one starts at 23:59
        // and runs into day 11, one starts at the next midnight, and one starts at 23:59 the day
        // before and ends inside day 10.
        repository.insertInstance(instance("First", at(10, 0, 0), at(10, 1, 0)));
        repository.insertInstance(instance("Last", at(10, 23, 59), at(11, 0, 30)));
        repository.insertInstance(instance("Next", at(11, 0, 0), at(11, 1, 0)));
        repository.insertInstance(instance("Before", at(9, 23, 59), at(10, 0, 30)));

        // Only rows that start on or after midnight of day 10 and before midnight of day 11 are
        // expected. A row is picked by its start alone, so "Before" is left out even though it
        // ends on day 10.
        assertEquals(Arrays.asList("First", "Last"), titles(repository.loadTasksForDate(at(10, 18, 0))));
    }

    @Test
    public void savingAnInstanceWithItsIdReplacesTheRow() {
        repository.insertInstance(instance("Read", at(10, 9, 0), at(10, 10, 0)));
        // The loaded row carries its stored id and clone keeps it, so inserting the moved copy has
        // to overwrite the row instead of adding a second one.
        Instance stored = (Instance) repository.loadAllInstances().get(0);
        Instance moved = stored.clone();
        moved.setStartTime(at(10, 11, 0));
        repository.insertInstance(moved);

        List<Instance> all = repository.loadAllInstances();
        // One row, not two, proves the second insert replaced the first.
        assertEquals(1, all.size());
        assertEquals(at(10, 11, 0), all.get(0).getStartTime());
    }

    @Test
    public void findAlarmGivesThatDaysRingTimeBeforeTheHourLimit() {
        List<Alarm> alarms = new ArrayList<>();
        alarms.add(alarm("Late", at(1, 13, 0), "RRULE:FREQ=DAILY"));
        alarms.add(alarm("Once", at(5, 6, 0), "RRULE:FREQ=NONE"));
        alarms.add(alarm("Daily", at(1, 6, 30), "RRULE:FREQ=DAILY"));

        // Traced for day 20 with a limit of 12: "Late" rings at 13:00, past the hour limit; "Once"
        // does not repeat and belongs to day 5; "Daily" repeats. The result is the queried day at
        // Daily's clock time, 06:30.
        assertEquals(at(20, 6, 30), repository.findAlarm(alarms, at(20, 15, 0), 12).getTime());
        // On day 5, both Once at 06:00 and Daily at 06:30 qualify, and the expected result is
        // Once's 06:00.
        assertEquals(at(5, 6, 0), repository.findAlarm(alarms, at(5, 15, 0), 12).getTime());
        // Without Daily, neither remaining alarm qualifies on day 20, so the result is null and
        // not a fallback.
        assertNull(repository.findAlarm(alarms.subList(0, 2), at(20, 15, 0), 12));
    }

    @Test
    public void taskSettingActivatedByHandWinsFromItsDay() {
        TaskSetting normal = new TaskSetting();
        normal.setName("Normal");
        TaskSetting holiday = new TaskSetting();
        holiday.setName("Holiday");
        // Activated at 10:00 on day 15. The later assertions show that the whole day counts, not
        // just the moment from 10:00.
        holiday.setManuallyActivateOn(at(15, 10, 0));
        List<TaskSetting> settings = Arrays.asList(normal, holiday);

        // Before the activation day, the setting without a manual activation is chosen.
        assertEquals("Normal", repository.findTaskSettingForDates(settings, at(14, 12, 0)).getName());
        // 08:00 on day 15 is earlier than the 10:00 activation but on the same day, and it already
        // gives Holiday. Days are compared, not instants.
        assertEquals("Holiday", repository.findTaskSettingForDates(settings, at(15, 8, 0)).getName());
        // The activation keeps holding on later days.
        assertEquals("Holiday", repository.findTaskSettingForDates(settings, at(20, 8, 0)).getName());
    }

    @Test
    public void clearAllEmptiesEveryTable() {
        repository.insertInstance(instance("Read", at(10, 9, 0), at(10, 10, 0)));
        repository.insertAlarm(alarm("Wake up", at(12, 7, 0), "RRULE:FREQ=NONE"));
        // Both the instance and alarm tables are checked empty afterwards.
        repository.clearAll();
        assertTrue(repository.loadAllInstances().isEmpty());
        assertTrue(repository.loadAllAlarmsList().isEmpty());
    }

    /**
     * Keeps the list's order, so assertions against Arrays.asList also check the query's ordering.
     */
    private static List<String> titles(List<Instance> instances) {
        List<String> titles = new ArrayList<>();
        for (Instance i : instances) titles.add(i.getTitle());
        return titles;
    }
}
