/*
 * Robolectric tests of the insights measures, both on the screen MainActivity opens and directly
 * through InsightsViewModel. Each test stores instances through the data manager on the background
 * executor, then either opens the insights tab and reads the laid-out rows, or sets the view
 * model's filters and reads the list it posts to its LiveData. Work started on one thread can post
 * further work to the other, so settle and load alternate between waiting on the background
 * executor and idling the main looper. Most tests start from storeBothPeriods: three items within
 * the last week and one from ten days ago.
 */
package insights;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import asd.myschedule.MyApplication;
import asd.myschedule.R;
import asd.myschedule.data.model.db.Category;
import asd.myschedule.data.model.db.newdb.Instance;
import asd.myschedule.data.model.others.statistics.InsightsItem;
import asd.myschedule.ui.MainActivity;
import asd.myschedule.ui.common.preferences.data.PreferenceData;
import repository.DataManager;
import testing.Background;

@RunWith(RobolectricTestRunner.class)
public class InsightsTest {
    /**
     * One hour in milliseconds, 3,600,000, used for instance lengths.
     */
    private static final long HOUR = TimeUnit.HOURS.toMillis(1);
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    /**
     * The same DataManager the app's screens use, so instances stored here are the ones the screen
     * and view model read.
     */
    private final DataManager service = Background.dataManager();

    /**
     * Local midnight-based time: the given number of days back, at the given hour exactly. A
     * negative count moves forward, so daysAgo(-1, 0) is tomorrow's midnight and daysAgo(7, 0) is
     * midnight seven days ago.
     */
    private static long daysAgo(int days, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Builds an instance from start to start + length with the given flags and waits for the
     * insert to finish on the background executor. Its id is built from the start time, so the
     * fixtures keep their start times distinct.
     */
    private void store(String type, String category, long start, long length, boolean scheduled, boolean complete, boolean deleted) throws Exception {
        Instance instance = new Instance("r" + start, type, "Item", "", new Date(start), new Date(start + length), new Date(0),
                new Date(0), false, null, length, "RRULE:FREQ=NONE", "", 0, category, "", "", null, false, false,
                scheduled, complete, null, deleted, false, new Date(), false);
        Background.call(() -> {
            service.insertInstance(instance);
            return null;
        });
    }

    /**
     * Last seven days: 2h Work completed, 1h Work not completed, 5h Home completed but deleted.
     * Previous period: 1h Work completed ten days ago. Without the deleted task, the current
     * period has 2 scheduled items and 3h, of which 1 item and 2h are completed (50%). The
     * previous period has 1 of 1 completed (100%).
     */
    private void storeBothPeriods() throws Exception {
        store("Task", "Work", daysAgo(3, 9), 2 * HOUR, true, true, false);
        store("Task", "Work", daysAgo(2, 9), HOUR, true, false, false);
        store("Task", "Home", daysAgo(1, 9), 5 * HOUR, true, true, true);
        store("Task", "Work", daysAgo(10, 9), HOUR, true, true, false);
    }

    /**
     * Five rounds of waiting for queued background work, then running what it posted to the main
     * looper. This lets a result that starts more background work still land, for chains up to
     * five steps.
     */
    private static void settle() throws Exception {
        for (int i = 0; i < 5; i++) {
            Background.call(() -> null);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The insights screen as MainActivity opens it, with its list laid out.
     */
    private RecyclerView open() throws Exception {
        // Must be set before the activity is built, so that it opens straight on the insights tab.
        PreferenceData.DEFAULT_LAUNCH_TAB_INDEX.setValue(app, MainActivity.TAB_INSIGHTS);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity.findViewById(R.id.recycler);
    }

    /**
     * Each row's title and summary.
     */
    private static List<String> rows(RecyclerView list) {
        // A RecyclerView creates its child rows only after measure and layout. 4000 px of height
        // fits all ten rows as children, so child i is adapter row i as long as nothing has
        // scrolled.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.title)).getText() + ": " + ((TextView) row.findViewById(R.id.summary)).getText());
        }
        return rows;
    }

    @Test
    public void insightsScreenShowsTheMeasuresOfBothPeriods() throws Exception {
        storeBothPeriods();
        // With the deleted Home task excluded: 3h scheduled against 2h completed this week, and 1h
        // against 1h before.
        assertEquals(Arrays.asList(
                "Period: Last 7 days",
                "Categories: All",
                "Types: All",
                "Schedule compliance: 50% (before: 100%)",
                "Procrastination rate: 50% (before: 0%)",
                "Completed hours: 2h 00m (before: 1h 00m)",
                "Completed activities: 1 (before: 1)",
                "Scheduled hours: 3h 00m (before: 1h 00m)",
                "Scheduled activities: 2 (before: 1)",
                "Non-productive time: 1h 00m (before: 0h 00m)"), rows(open()));
    }

    /**
     * Picks the choices at these positions of the dialog shown last, then OK when it has one.
     */
    private static void choose(int... positions) throws Exception {
        // Runs the click that shows the dialog, so that getLatestDialog returns it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        // Each position is clicked as its own view, position and id. A single-choice list may
        // close the dialog on the click, which is why OK is pressed only while it is still
        // showing.
        for (int position : positions) choices.performItemClick(choices.getChildAt(position), position, position);
        if (dialog.isShowing()) dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void periodCategoryAndTypeRowsNarrowTheMeasures() throws Exception {
        storeBothPeriods();
        store("Event", "Home", daysAgo(2, 14), HOUR, true, true, false);
        // The categories are stored so that the category dialog has both names to offer.
        for (String name : new String[]{"Work", "Home"}) {
            Category category = new Category();
            category.setName(name);
            Background.call(() -> {
                service.insertCategory(category);
                return null;
            });
        }
        RecyclerView list = open();

        // Row 0 is Period; choosing its second entry gives the last 15 days.
        list.getChildAt(0).performClick();
        choose(1);
        // The period is stored relative to the current time: start 15 days back, end now.
        assertEquals(-TimeUnit.DAYS.toMillis(15), (long) PreferenceData.INSIGHTS_PERIOD_START_TIME_MILLIS_RELATIVE_TO_CURRENT_TIME.get(app));
        assertEquals(0L, (long) PreferenceData.INSIGHTS_PERIOD_END_TIME_MILLIS_RELATIVE_TO_CURRENT_TIME.get(app));
        assertEquals("Period: Last 15 days", rows(list).get(0));
        // The 15 days take in the three undeleted Work tasks and the Home event, so 4; the 15 days
        // before them hold nothing, so 0.
        assertEquals("Scheduled activities: 4 (before: 0)", rows(list).get(8));

        // categories by name: Home, Work
        list.getChildAt(1).performClick();
        choose(1);
        assertEquals("Categories: Home", rows(list).get(1));
        // Only the Home event remains, because the Home task is deleted.
        assertEquals("Scheduled activities: 1 (before: 0)", rows(list).get(8));

        // types: Event, Task, Reminder
        list.getChildAt(2).performClick();
        choose(0);
        assertEquals("Types: Task, Reminder", rows(list).get(2));
        // The Event choice was unticked, and Home has no undeleted task or reminder, so 0.
        assertEquals("Scheduled activities: 0 (before: 0)", rows(list).get(8));
    }

    @Test
    public void periodsAreWholeDaysAndThePreviousOneIsAsLong() {
        // Built directly rather than by the screen, so its period helpers can be called on their
        // own.
        InsightsViewModel insights = new InsightsViewModel(service, app.appComponent.getExecutors());
        long week = -TimeUnit.DAYS.toMillis(7);
        // A seven-day period starts at midnight seven days back and ends at the last millisecond
        // of today: eight calendar days.
        assertEquals(daysAgo(7, 0), insights.startOfPeriod(week).getTime());
        assertEquals(daysAgo(-1, 0) - 1, insights.endOfPeriod(0).getTime());
        // The previous period is as long, eight days, so it starts at midnight 15 days back.
        assertEquals(daysAgo(15, 0), insights.getPreviousPeriodStart(week, 0).getTime());
        // One second, 1000 ms, before the period's start.
        assertEquals(daysAgo(7, 0) - 1000, insights.startOfPeriodMinusOneSecond(week).getTime());
    }

    /**
     * Asks for a fresh list, runs the same five background and main looper rounds as settle, then
     * returns the value last posted.
     */
    private List<InsightsItem> load(InsightsViewModel insights) throws Exception {
        insights.refresh();
        for (int i = 0; i < 5; i++) {
            Background.call(() -> null);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return insights.getInsightsLiveData().getValue();
    }

    @Test
    public void categoryAndTypeFiltersNarrowTheInstances() throws Exception {
        storeBothPeriods();
        store("Event", "Home", daysAgo(2, 14), HOUR, true, true, false);
        InsightsViewModel insights = new InsightsViewModel(service, app.appComponent.getExecutors());
        // The type names are put into the view model's labels by hand, keyed by their string ids,
        // because no screen fills them here.
        for (int label : new int[]{R.string.event, R.string.task, R.string.reminder}) insights.labels.put(label, app.getString(label));

        // Keys are category names; true selects the category.
        insights.categoryFilter.put("Home", true);
        // only the Home event counts: the deleted Home task stays out
        List<InsightsItem> homeOnly = load(insights);
        // Item 5 is Scheduled activities; on the screen it is row 8, after the three filter rows.
        assertEquals(1, homeOnly.get(5).getMetric().getCurrent().intValue());

        insights.categoryFilter.clear();
        // Type filters are keyed by the label text, not the string id.
        insights.typeFilter.put(app.getString(R.string.event), false);
        insights.typeFilter.put(app.getString(R.string.task), true);
        // Default period with only tasks: the two undeleted Work tasks of this week.
        assertEquals(2, load(insights).get(5).getMetric().getCurrent().intValue());
        // the list shown before is left as it was
        assertEquals(1, homeOnly.get(5).getMetric().getCurrent().intValue());

        // Event and Task are now both off and Reminder was never set, so no instance counts.
        insights.typeFilter.put(app.getString(R.string.task), false);
        // nothing scheduled: the rates are 0, not an error
        assertEquals(0, load(insights).get(0).getMetric().getCurrent().intValue());
    }
}
