/*
 * Robolectric tests that drive MainActivity's calendar screen against the DataManager from
 * Background. Each test stores instances through Background.call, builds the activity, usually
 * moves to tomorrow on the date strip, and then acts on rows. It checks the stored instances, the
 * adapter's titles, dialogs, toasts or snackbar text. settle() alternates background round-trips
 * with main-looper idling, so loads and dialogs have finished before each assertion. The helpers
 * find rows by title in the adapter snapshot, reach the ItemTouchHelper callbacks by reflection,
 * and pick entries in the latest list dialog.
 */
package app.calendar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowToast;

import app.instance.InstanceDetailsFragment;
import app.items.ItemListFragment;
import asd.myschedule.R;
import asd.myschedule.data.model.db.TaskSetting;
import asd.myschedule.data.model.db.newdb.Instance;
import asd.myschedule.data.model.db.newdb.NewTask;
import asd.myschedule.data.model.others.ScheduleActionResult;
import asd.myschedule.data.model.others.calendar.CalenderItem;
import asd.myschedule.ui.MainActivity;
import asd.myschedule.ui.common.preferences.data.PreferenceData;
import repository.DataManager;
import testing.Background;

@RunWith(RobolectricTestRunner.class)
public class CalendarScreenTest {
    /**
     * One hour in milliseconds. A "30 minutes" postpone is checked as HOUR / 2, which is 1800000.
     */
    private static final long HOUR = TimeUnit.HOURS.toMillis(1);
    /**
     * Every read and write of it in these tests is wrapped in Background.call.
     */
    private final DataManager service = Background.dataManager();
    private MainActivity activity;

    /**
     * Local time tomorrow at hour:00:00.000. For example, run at 15:42, tomorrow(10) is 10:00 on
     * the next day, and tomorrow(0) is next midnight, which the first test compares with the
     * selected date.
     */
    private static long tomorrow(int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private void store(String refId, String type, String title, long start, long end, String rule) throws Exception {
        // The other arguments are the same for every stored row. end - start is passed as the
        // length, for example 3600000 for tomorrow(10) to tomorrow(11).
        Instance instance = new Instance(refId, type, title, "", new Date(start), new Date(end), new Date(0), new Date(0), false,
                null, end - start, rule, "", 0, "Work", "img", "#1E88E5", null, false, false, true, false, null, false,
                true, new Date(), false);
        // Callable needs a return value, hence the null.
        Background.call(() -> {
            service.insertInstance(instance);
            return null;
        });
    }

    /**
     * Each round runs an empty Background.call, sleeps 20 ms, then runs main-looper tasks due
     * within 300 ms of fake time. Six rounds let chains such as load, update the screen, then load
     * again finish before the test asserts.
     */
    private void settle() throws Exception {
        for (int i = 0; i < 6; i++) {
            Background.call(() -> null);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        }
    }

    private CalendarFragment screen() {
        // Casts whatever fragment fills R.id.container. After navigating elsewhere this fails,
        // which is why a test calls navigateUp before using it again.
        return (CalendarFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private RecyclerView list() {
        // Measured and laid out at 1080 by 6000 pixels, so the day's rows get bound and
        // findViewHolderForAdapterPosition can return their holders.
        RecyclerView list = screen().getBinding().recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list;
    }

    private List<String> titles() {
        // Read from the adapter's snapshot rather than the views, so rows that are not laid out
        // are still counted.
        List<String> titles = new ArrayList<>();
        for (CalenderItem item : screen().adapter.snapshot().getItems()) titles.add(item.getTitle());
        return titles;
    }

    private RecyclerView.ViewHolder holder(String title) {
        RecyclerView list = list();
        // The index in the snapshot is used as the adapter position of the row. A missing title
        // fails with the titles that are listed.
        List<CalenderItem> items = screen().adapter.snapshot().getItems();
        for (int i = 0; i < items.size(); i++) {
            if (title.equals(items.get(i).getTitle())) return list.findViewHolderForAdapterPosition(i);
        }
        throw new AssertionError(title + " not listed in " + titles());
    }

    /**
     * The list's ItemTouchHelper callbacks: the first swipes, the second drags.
     */
    private ItemTouchHelper.Callback touchCallback(int index) throws Exception {
        // Decorations are counted in order. found++ == index compares before incrementing, so
        // index 0 matches the first ItemTouchHelper and 1 the second. The private mCallback field
        // is then read by reflection.
        RecyclerView list = list();
        int found = 0;
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper && found++ == index) {
                Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                return (ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i));
            }
        }
        throw new AssertionError("no touch helper " + index);
    }

    /**
     * Opens the app on the calendar and picks tomorrow on the date strip.
     */
    private void openTomorrow() throws Exception {
        // A fresh activity, which opens on the calendar for today.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        RecyclerView strip = activity.findViewById(R.id.calendar_strip);
        strip.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 1080, 200);
        // The first visible cell of the strip is taken as today, and the cell after it is clicked.
        RecyclerView.ViewHolder today = strip.findViewHolderForAdapterPosition(((androidx.recyclerview.widget.LinearLayoutManager) strip.getLayoutManager()).findFirstVisibleItemPosition());
        strip.findViewHolderForAdapterPosition(today.getAdapterPosition() + 1).itemView.performClick();
        settle();
    }

    private void choose(String label) throws Exception {
        // Runs pending main-thread work first, so that the dialog just asked for is the latest
        // one.
        shadowOf(Looper.getMainLooper()).idle();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < choices.getCount(); i++) {
            // Entries are matched on their toString(), so labels must equal the shown text
            // exactly.
            if (label.equals(choices.getItemAtPosition(i).toString())) {
                choices.performItemClick(choices.getChildAt(i), i, i);
                settle();
                return;
            }
        }
        throw new AssertionError(label + " not offered");
    }

    /**
     * Drags a row sideways with the finger, as a user swipes, on the list as the window lays it out.
     */
    private void swipe(String title, int direction) throws Exception {
        // The laid-out children are searched without calling list(), so the row is found where the
        // window itself placed it.
        RecyclerView list = screen().getBinding().recyclerView;
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder shown = list.getChildViewHolder(list.getChildAt(i));
            if (title.equals(screen().adapter.snapshot().get(shown.getAdapterPosition()).getTitle())) row = shown.itemView;
        }
        // The finger starts at the row's centre and moves a tenth of the width per step. For a
        // width of 1080 and direction -1, step is -108, and after ten moves x is 540 - 1080 =
        // -540.
        float x = list.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f, step = direction * list.getWidth() / 10f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Time is advanced between moves so the gesture has a speed, like a real drag.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + i * step, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + 10 * step, y, 0));
        settle();
    }

    private static String snackbar(View root) {
        // Depth-first search for the snackbar's text view. The first match's text is returned, or
        // null when no snackbar is shown.
        if (root.getId() == com.google.android.material.R.id.snackbar_text) return ((TextView) root).getText().toString();
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                String text = snackbar(((ViewGroup) root).getChildAt(i));
                if (text != null) return text;
            }
        }
        return null;
    }

    @Test
    public void dayRowsAppearAndAnotherDateShowsThatDay() throws Exception {
        // Standup starts now, so it belongs to today's list. Dentist is tomorrow from 10 to 11.
        long now = System.currentTimeMillis();
        store("today", "Event", "Standup", now, now + 60000, "RRULE:FREQ=NONE");
        store("next", "Event", "Dentist", tomorrow(10), tomorrow(11), "RRULE:FREQ=NONE");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertTrue(titles().contains("Standup"));
        assertFalse(titles().contains("Dentist"));

        openTomorrow();
        assertTrue(titles().contains("Dentist"));
        assertFalse(titles().contains("Standup"));
        // The stored selected date may carry a time of day, so its start of day is compared with
        // tomorrow's midnight.
        assertEquals(tomorrow(0), utils.TimeUtils.startOfDay((long) PreferenceData.SELECTED_DATE.get(activity)));
    }

    @Test
    public void swipesCompletePostponeAndDelete() throws Exception {
        store("a", "Event", "Standup", tomorrow(10), tomorrow(11), "RRULE:FREQ=NONE");
        store("b", "Task", "Report", tomorrow(14), tomorrow(15), "RRULE:FREQ=NONE");
        openTomorrow();

        // A RIGHT swipe on the swipe callback completes the task. The row then leaves the day's
        // list.
        touchCallback(0).onSwiped(holder("Report"), ItemTouchHelper.RIGHT);
        settle();
        assertTrue(Background.call(() -> service.getInstancesByRefId("b").get(0)).getComplete());
        assertFalse(titles().contains("Report"));

        // A LEFT swipe opens an options dialog. Postponing by 30 minutes moves 10:00 to 10:30,
        // that is tomorrow(10) + 1800000.
        touchCallback(0).onSwiped(holder("Standup"), ItemTouchHelper.LEFT);
        settle();
        choose(activity.getString(R.string.postpone));
        choose("30 minutes");
        assertEquals(tomorrow(10) + HOUR / 2, Background.call(() -> service.getInstancesByRefId("a").get(0)).getStartTime().getTime());

        touchCallback(0).onSwiped(holder("Standup"), ItemTouchHelper.LEFT);
        settle();
        // Deleting needs a confirmation with the positive button before the instance is marked
        // deleted.
        choose(activity.getString(R.string.delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(Background.call(() -> service.getInstancesByRefId("a").get(0)).getDeleted());
        assertFalse(titles().contains("Standup"));
    }

    @Test
    public void aSwipeAfterTheReloadStillOpensItsOptions() throws Exception {
        store("r", "Task", "Report", tomorrow(9), tomorrow(10), "RRULE:FREQ=NONE");
        store("v", "Event", "Review", tomorrow(14), tomorrow(15), "RRULE:FREQ=NONE");
        openTomorrow();

        // Real finger swipes through swipe() rather than calling the callback, so the dispatched
        // touch events are what is tested.
        swipe("Review", -1);
        choose(activity.getString(R.string.postpone));
        choose("30 minutes");
        assertEquals(tomorrow(14) + HOUR / 2, Background.call(() -> service.getInstancesByRefId("v").get(0)).getStartTime().getTime());
        settle();
        Dialog postponed = ShadowDialog.getLatestDialog();

        swipe("Report", -1);
        // After the postpone reloads the list, a swipe on another row must open a new dialog that
        // still offers postpone.
        assertNotSame(postponed, ShadowDialog.getLatestDialog());
        choose(activity.getString(R.string.postpone));
    }

    @Test
    public void deletingARepeatingItemAsksWhichOccurrences() throws Exception {
        // Three instances share refId "walk" on consecutive days from tomorrow, 7:00 to 8:00 each.
        for (int day = 0; day < 3; day++) store("walk", "Event", "Walk", tomorrow(7) + day * TimeUnit.DAYS.toMillis(1),
                tomorrow(8) + day * TimeUnit.DAYS.toMillis(1), "RRULE:FREQ=DAILY");
        openTomorrow();

        touchCallback(0).onSwiped(holder("Walk"), ItemTouchHelper.LEFT);
        settle();
        choose(activity.getString(R.string.delete));
        // Swiping tomorrow's occurrence and choosing this one and those that follow must mark all
        // three deleted.
        choose("This and the following ones");
        for (Instance walk : Background.call(() -> service.getInstancesByRefId("walk"))) assertTrue(walk.getDeleted());
        settle();
        assertFalse(titles().contains("Walk"));
    }

    @Test
    public void draggingAnItemOntoAnotherSwapsThem() throws Exception {
        store("a", "Task", "Report", tomorrow(10), tomorrow(11), "RRULE:FREQ=NONE");
        store("b", "Event", "Review", tomorrow(14), tomorrow(15), "RRULE:FREQ=NONE");
        openTomorrow();

        // The second touch callback handles drags. onMove followed by an idle state change plays a
        // drop.
        ItemTouchHelper.Callback drag = touchCallback(1);
        drag.onMove(list(), holder("Report"), holder("Review"));
        drag.onSelectedChanged(null, ItemTouchHelper.ACTION_STATE_IDLE);
        settle();
        // Report, from 10 to 11, dropped on Review, from 14 to 15, is expected to start at 15:00.
        assertEquals(tomorrow(15), Background.call(() -> service.getInstancesByRefId("a").get(0)).getStartTime().getTime());
    }

    @Test
    public void dragRefusalsTellTheFirstRuleBroken() throws Exception {
        store("a", "Event", "Review", tomorrow(14), tomorrow(15), "RRULE:FREQ=NONE");
        openTomorrow();

        ItemTouchHelper.Callback drag = touchCallback(1);
        // A row titled "Default" is listed for the day. Dragging it onto Review is refused with
        // the not-movable message.
        drag.onMove(list(), holder("Default"), holder("Review"));
        drag.onSelectedChanged(null, ItemTouchHelper.ACTION_STATE_IDLE);
        settle();
        assertEquals(activity.getString(R.string.item_type_not_movable), snackbar(activity.getWindow().getDecorView()));

        // Dropping Review onto that row is refused with the drop-target message.
        drag.onMove(list(), holder("Review"), holder("Default"));
        drag.onSelectedChanged(null, ItemTouchHelper.ACTION_STATE_IDLE);
        settle();
        assertEquals(activity.getString(R.string.drop_target_not_allowed), snackbar(activity.getWindow().getDecorView()));
    }

    @Test
    public void menuRescheduleRegeneratesAndPlans() throws Exception {
        TaskSetting workday = new TaskSetting();
        workday.setName("Workday");
        workday.setDayStartTime(new Date(tomorrow(9)));
        workday.setDayEndTime(new Date(tomorrow(17)));
        NewTask study = new NewTask();
        study.setRefId("study");
        study.setTitle("Study");
        study.setCreatedAt(new Date(tomorrow(8)));
        study.setRepeatRecurrenceString("RRULE:FREQ=NONE");
        study.setDuration(HOUR);
        // Start and end preferences of epoch 0 leave the one-hour Study unbound to a time of day
        // within the 9 to 17 workday.
        study.setStartTimePreference(new Date(0));
        study.setEndTimePreference(new Date(0));
        Background.call(() -> {
            service.updateTaskSetting(workday);
            service.insertNewTask(study);
            return null;
        });
        openTomorrow();
        assertFalse(titles().contains("Study"));

        // The toolbar's reschedule action is run directly. Two settles let the regeneration and
        // the following planning both finish.
        screen().getBinding().toolbar.getMenu().performIdentifierAction(R.id.menu_reschedule, 0);
        settle();
        settle();
        assertTrue(titles().contains("Study"));
        // The generated instance must be listed for tomorrow and flagged as scheduled.
        assertTrue(Background.call(() -> service.getInstancesByRefId("study").get(0)).getScheduled());
    }

    @Test
    public void changingTheDaysSettingNamesTheChosenOneInItsRow() throws Exception {
        // Two day settings: Workday from 9 to 17 and Weekend from 10 to 14.
        for (String[] named : new String[][]{{"Workday", "9", "17"}, {"Weekend", "10", "14"}}) {
            TaskSetting setting = new TaskSetting();
            setting.setName(named[0]);
            setting.setBackgroundColor("#1E88E5");
            setting.setDayStartTime(new Date(tomorrow(Integer.parseInt(named[1]))));
            setting.setDayEndTime(new Date(tomorrow(Integer.parseInt(named[2]))));
            Background.call(() -> {
                service.updateTaskSetting(setting);
                return null;
            });
        }
        store("a", "Event", "Review", tomorrow(14), tomorrow(15), "RRULE:FREQ=NONE");
        openTomorrow();
        // The day's first row is expected to name its setting.
        assertEquals("Workday", titles().get(0));

        holder("Workday").itemView.performClick();
        settle();
        // The setting row's dialog has a change button, which opens the list of settings to choose
        // from.
        ShadowDialog.getLatestDialog().findViewById(R.id.setting_change).performClick();
        settle();
        choose("Weekend");
        assertEquals("Weekend", titles().get(0));
    }

    @Test
    public void tappingTheNowRowDoesNothing() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // performClick returns false when the view has no click listener, so the now row must have
        // none.
        assertFalse(holder(activity.getString(R.string.calendar_now)).itemView.performClick());
    }

    @Test
    public void tappingARowActsByItsType() throws Exception {
        store("a", "Event", "Review", tomorrow(14), tomorrow(15), "RRULE:FREQ=NONE");
        openTomorrow();
        CalendarFragment screen = screen();
        // The first row's instance is reused as the payload of the hand-made items below.
        Instance marker = screen.adapter.snapshot().getItems().get(0).getInstance();

        // An EMPTY_ITEM shows its subtitle as a toast.
        screen.onCalendarItemClick(new CalenderItem("EMPTY_ITEM", "Nothing", "Add something", marker));
        assertEquals("Add something", ShadowToast.getTextOfLatestToast());

        // A BREAK_ITEM opens an alert with the break message.
        screen.onCalendarItemClick(new CalenderItem("BREAK_ITEM", "Break", "", marker));
        Dialog breakAlert = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.break_alert_message),
                ((TextView) breakAlert.findViewById(android.R.id.message)).getText().toString());
        breakAlert.dismiss();

        // An unknown type string throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> screen.onCalendarItemClick(new CalenderItem("OTHER", "", "", marker)));

        // the first tap on an item teaches the gestures, the next one opens it
        CalenderItem review = screen.adapter.snapshot().getItems().stream().filter(i -> "Review".equals(i.getTitle())).findFirst().get();
        screen.onCalendarItemClick(review);
        assertFalse((boolean) PreferenceData.SHOW_GESTURES_WALK_THROUGH.get(activity));
        screen.onCalendarItemClick(review);
        settle();
        // The second tap opens the instance details in the container.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof InstanceDetailsFragment);

        // Returns to the calendar so that screen() finds CalendarFragment again.
        activity.navigateUp();
        settle();
        screen().onCalendarItemClick(new CalenderItem("COMPLETED_ITEM", "Completed", "", marker));
        settle();
        // A COMPLETED_ITEM opens the item list.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ItemListFragment);
    }

    @Test
    public void resultCodesShowTheirMessages() throws Exception {
        openTomorrow();
        // Code 41 is expected to show the too-short validation message in a dialog.
        screen().onMoveResult(new ScheduleActionResult(41, ""));
        settle();
        assertEquals(activity.getString(R.string.validation_task_too_short),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // Code 2 is expected to show the item-updated snackbar. The adapter's listener must still
        // be set afterwards.
        screen().onMoveResult(new ScheduleActionResult(2, ""));
        settle();
        assertEquals(activity.getString(R.string.item_updated), snackbar(activity.getWindow().getDecorView()));
        assertNotNull(screen().adapter.getListener());
    }
}
