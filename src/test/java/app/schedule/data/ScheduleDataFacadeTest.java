/*
 * Runs the DataManager from Background.dataManager end to end, under Robolectric. Database work
 * goes through Background.call, and results are read back through the same facade. A local JDK
 * HttpServer stands in for the feed behind the social account, with MediumSource.FEED_URL_SETTING
 * pointing at it. Forms from buildScheduleList and buildFilterItems are shown in a
 * SettingsFragment hosted by MainActivity and driven by clicks and main-looper idling. Dates are
 * relative to now, and tearDown clears the system property and stops any server still running, so
 * a failing test does not leave the feed set for the next one.
 */
package app.schedule.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import asd.myschedule.data.model.db.newdb.Instance;
import asd.myschedule.ui.MainActivity;
import asd.myschedule.data.model.others.social.SocialItem;
import asd.myschedule.ui.common.preferences.data.PreferenceData;
import base.PreferenceItem;
import dialogs.PreferenceSheet;
import medium.MediumSource;
import repository.DataManager;
import settings.SettingsFragment;
import testing.Background;
import utils.AppUtils;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduleDataFacadeTest {
    /**
     * Set only by the feed test, which also nulls it after stopping the server so tearDown does
     * not stop it twice.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        System.clearProperty(MediumSource.FEED_URL_SETTING);
        if (server != null) server.stop(0);
    }

    /**
     * Counts backwards from today: a negative value gives a future day, so daysAgo(-1, 10) is
     * tomorrow at 10:00. Minutes, seconds and milliseconds are zeroed so repeated calls are equal.
     */
    private static Date daysAgo(int days, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * The type, title, times and the complete and deleted flags vary; the other fields are fixed,
     * and every row uses the refId "ref".
     */
    private static Instance instance(String type, String title, Date start, Date end, boolean complete, boolean deleted) {
        return new Instance("ref", type, title, "", start, end, new Date(0), new Date(0), false, null, 0L,
                "RRULE:FREQ=NONE", "No repeat", 0, "Work", null, null, null, false, false, false, complete, null,
                deleted, true, new Date(), false);
    }

    /**
     * Joins tags and title as "tags:title", so each item can be compared as one string.
     */
    private static List<String> titles(List<SocialItem> items) {
        List<String> titles = new ArrayList<>();
        for (SocialItem item : items) titles.add(item.getTags() + ":" + item.getTitle());
        return titles;
    }

    @Test
    public void eventSavedThroughTheServiceIsFoundForItsDay() throws Exception {
        DataManager service = Background.dataManager();
        // The block returns null only because the call expects a value.
        Background.call(() -> {
            service.insertInstance(instance("Event", "Dentist", daysAgo(-1, 10), daysAgo(-1, 11), false, false));
            return null;
        });

        // Tomorrow's midnight finds the tomorrow-only event, and today's query finds nothing.
        List<Instance> tomorrow = Background.call(() -> service.loadTasksForDate(daysAgo(-1, 0)));
        assertEquals(1, tomorrow.size());
        assertEquals("Dentist", tomorrow.get(0).getTitle());
        assertTrue(Background.call(() -> service.loadTasksForDate(new Date())).isEmpty());
        // hasScheduleOn has to match both the day and the title.
        assertTrue(Background.call(() -> service.hasScheduleOn(daysAgo(-1, 0), "Dentist")));
        assertFalse(Background.call(() -> service.hasScheduleOn(new Date(), "Dentist")));
    }

    @Test
    public void socialAccountHasTheAssetItemsAndTheFeedPostsServedHere() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the feed URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] feed = ("{\"feed\":{\"image\":\"http://127.0.0.1/logo.png\"},\"items\":["
                + "{\"title\":\"Plan better\",\"description\":\"<p>Tips</p>\",\"link\":\"http://127.0.0.1/post\"}]}")
                .getBytes(StandardCharsets.UTF_8);
        server.createContext("/feed", exchange -> {
            // The length sent in the headers equals the body size; closing the exchange ends the
            // response.
            exchange.sendResponseHeaders(200, feed.length);
            exchange.getResponseBody().write(feed);
            exchange.close();
        });
        server.start();
        DataManager service = Background.dataManager();

        // Taken before the property is set, so only the items that do not come from the feed are
        // listed.
        List<String> assetOnly = titles(service.getSocialAccount().getSocialItems());
        assertTrue(assetOnly.contains("Support:Contact us"));

        // The next getSocialAccount call picks up the new URL, so the property is read on each
        // call rather than once.
        System.setProperty(MediumSource.FEED_URL_SETTING, "http://127.0.0.1:" + server.getAddress().getPort() + "/feed");
        List<SocialItem> withFeed = service.getSocialAccount().getSocialItems();
        // The feed adds exactly one item, placed last. Its tag is Blog, its large image is the
        // feed-level image, and its first URL is the item's link.
        assertEquals(assetOnly.size() + 1, withFeed.size());
        SocialItem post = withFeed.get(withFeed.size() - 1);
        assertEquals("Blog:Plan better", post.getTags() + ":" + post.getTitle());
        assertEquals("http://127.0.0.1/logo.png", post.getLargeImageUrl());
        assertEquals("http://127.0.0.1/post", post.getUrl1());

        // With the server gone but the property still set, the list goes back to the same items as
        // before instead of failing.
        server.stop(0);
        server = null;
        assertEquals(assetOnly, titles(service.getSocialAccount().getSocialItems()));
    }

    @Test
    public void scheduleCountIsCompletedTimeAgainstProductiveHours() throws Exception {
        DataManager service = Background.dataManager();
        service.putLong(PreferenceData.START_DATE_FOR_PRODUCTIVITY.toString(), daysAgo(2, 0).getTime());
        // Write (6 h) and Read (6 h) are complete and not deleted. Open is not complete, and Gone
        // is complete but deleted, so only 12 hours should count.
        Background.call(() -> {
            service.insertInstance(instance("Task", "Write", daysAgo(2, 9), daysAgo(2, 15), true, false));
            service.insertInstance(instance("Task", "Read", daysAgo(1, 9), daysAgo(1, 15), true, false));
            service.insertInstance(instance("Task", "Open", daysAgo(1, 16), daysAgo(1, 18), false, false));
            service.insertInstance(instance("Task", "Gone", daysAgo(1, 19), daysAgo(1, 22), true, true));
            return null;
        });

        // 12 completed hours of 3 days x 8 productive hours
        assertEquals(50, (int) Background.call(service::getProductivityPercentage));
    }

    @Test
    public void taskFormShowsItsRowsAndAnEditReachesItsPreference() {
        SettingsFragment fragment = new SettingsFragment();
        MainActivity activity = host(fragment);
        // The schedule type picks which form is built; "Task" has one, while an unknown type gives
        // null, as tested further down.
        List<PreferenceItem> items = Background.dataManager().buildScheduleList("Task", Collections.emptyList(), fragment, null);
        fragment.showItems(items);
        RecyclerView list = fragment.getBinding().recycler;
        // A RecyclerView makes no child views until it is measured and laid out. The 8000-pixel
        // height lets every row exist as a child, so getChildAt(n) is row n.
        layOut(list);

        assertEquals(13, list.getChildCount());
        assertEquals("Repeat and duration", title(list, 3));
        View priority = list.getChildAt(9);
        // the planner serves priority 0 first: it reads High
        assertEquals("High", ((TextView) priority.findViewById(asd.myschedule.R.id.summary)).getText().toString());

        // The click opens a list dialog. Choosing entry 2 and then idling the main looper runs the
        // posted work that saves the choice and refreshes the summary.
        priority.performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getChildAt(2), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, PreferenceData.EVENT_PRIORITY.getValue(activity, 0));
        assertEquals("Low", ((TextView) priority.findViewById(asd.myschedule.R.id.summary)).getText().toString());
    }

    /**
     * Opens the form screen in the app's main activity.
     */
    private static MainActivity host(SettingsFragment fragment) {
        // setup() takes the activity through create, start and resume. The idle lets the fragment
        // transaction commit, so the fragment's binding and view exist before callers use them.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.openFragment(fragment);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
    }

    /**
     * Reads the title text of the child view at that position, which matches the row position only
     * after layOut.
     */
    private static String title(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(asd.myschedule.R.id.title)).getText().toString();
    }

    @Test
    public void eachFilterActionOpensASheetWithItsRows() {
        SettingsFragment fragment = new SettingsFragment();
        MainActivity activity = host(fragment);
        List<PreferenceItem> rows = Background.dataManager().buildFilterItems(fragment, Collections.singletonList("Work"), false);
        fragment.showItems(rows);
        RecyclerView list = fragment.getBinding().recycler;
        layOut(list);

        // unscheduled, start time, day end, pickup strategy, event type, string field, preferred time, can resume, boolean field
        int[] actions = {4, 6, 7, 8, 9, 10, 11, 12, 13};
        // Paired with actions by index: rowCounts[i] is the number of rows expected in the sheet
        // opened by row actions[i].
        int[] rowCounts = {3, 1, 1, 1, 1, 1, 3, 1, 1};
        for (int i = 0; i < actions.length; i++) {
            // Lays the list out again before each click, so child indices still match row
            // positions after the previous sheet closed.
            layOut(list);
            list.getChildAt(actions[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            List<Fragment> shown = fragment.getChildFragmentManager().getFragments();
            // The most recently added child fragment is the sheet just opened. Dismissing it and
            // idling removes it before the next click, so this lookup never picks an older sheet.
            PreferenceSheet sheet = (PreferenceSheet) shown.get(shown.size() - 1);
            RecyclerView sheetRows = sheet.requireView().findViewById(asd.myschedule.R.id.recycler);
            assertEquals("rows of action " + actions[i], rowCounts[i], sheetRows.getAdapter().getItemCount());
            sheet.dismiss();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void unknownScheduleTypeGivesNoForm() {
        assertNull(Background.dataManager().buildScheduleList("Meeting", Collections.emptyList(), new SettingsFragment(), null));
    }

    @Test
    public void percentageIsZeroWithoutAvailableTime() {
        // A zero total gives 0 rather than a division error. Values are not capped: 3 against 2
        // gives 150.
        assertEquals(0, AppUtils.calculatePercentage(5, 0));
        assertEquals(150, AppUtils.calculatePercentage(3, 2));
    }

    @Test
    public void storedChoiceOutOfRangeShowsTheDefaultLabel() {
        SettingsFragment fragment = new SettingsFragment();
        MainActivity activity = host(fragment);
        // 7 is stored for a choice whose row takes its label from a string array, an index the
        // assertion expects to fall back to.
        PreferenceData.CATEGORY_PICKUP_STRATEGY_FOR_SUBCATEGORY.setValue(activity, 7);

        List<PreferenceItem> rows = Background.dataManager().buildFilterItems(fragment, Collections.emptyList(), false);
        fragment.showItems(rows);
        RecyclerView list = fragment.getBinding().recycler;
        layOut(list);

        String[] labels = RuntimeEnvironment.getApplication().getResources().getStringArray(asd.myschedule.R.array.category_pickup_strategy_option_for_subcategory);
        // Row 8 should show the first label of the option array instead of failing on the stored
        // value.
        assertEquals(labels[0], ((TextView) list.getChildAt(8).findViewById(asd.myschedule.R.id.summary)).getText().toString());
    }
}
