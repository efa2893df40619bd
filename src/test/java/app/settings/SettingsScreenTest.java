/*
 * Robolectric tests for the settings screen that MainActivity shows when its launch tab preference
 * points at settings. Each test seeds preferences, system properties or database rows, opens the
 * activity, and clicks rows in the main list or in the sheet a row opens. It then checks started
 * intents, toasts, notifications, stored preferences and files. Rows are found by their title text
 * after a forced layout, and settle drains both background work and the main looper so
 * asynchronous results have arrived before any assertion. open must run first because it sets
 * controller and activity, and tearDown restores the process-wide state the tests change.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import asd.myschedule.MyApplication;
import asd.myschedule.R;
import asd.myschedule.data.model.db.Alarm;
import asd.myschedule.ui.MainActivity;
import asd.myschedule.ui.common.preferences.data.PreferenceData;
import asd.myschedule.utils.services.KeepAliveService;
import dialogs.PreferenceSheet;
import testing.Background;
import testing.EarlierTests;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    /**
     * Cast so tests can use the application both as a Context for strings and as the target of
     * PreferenceData reads and writes.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so this holds the default locale as it was before
     * the test ran; tearDown puts it back after the language test changes it.
     */
    private final Locale locale = Locale.getDefault();
    /**
     * Set by open and null before it; kept so tests can drive the lifecycle, for example pause and
     * resume.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * Night mode and the default Locale are static and would otherwise leak into later tests in
     * the same JVM, and the account properties would make later tests start signed in.
     */
    @After
    public void tearDown() {
        System.clearProperty("myschedule.account.email");
        System.clearProperty("myschedule.account.admin");
        System.clearProperty("myschedule.backup.dir");
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        Locale.setDefault(locale);
    }

    /**
     * Signs an account in through system properties; admin controls whether the statistics row is
     * listed, which theListShowsItsSections and adminSeesTheStoredStatistics check from both
     * sides.
     */
    private static void signIn(boolean admin) {
        System.setProperty("myschedule.account.email", "me@example.com");
        System.setProperty("myschedule.account.admin", String.valueOf(admin));
    }

    /**
     * Five rounds of an empty call through Background, a 10 ms real sleep and a main-looper drain,
     * so work that hops between a background thread and the main thread several times has
     * finished.
     */
    private void settle() throws Exception {
        for (int i = 0; i < 5; i++) {
            Background.call(() -> null);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The launch tab is stored before the activity is built so MainActivity puts SettingsFragment
     * in R.id.container; setup() runs create, start and resume, and settle lets the list load
     * before the fragment is read. The cast fails with ClassCastException if another fragment is
     * shown.
     */
    private SettingsFragment open() throws Exception {
        EarlierTests.forget();
        PreferenceData.DEFAULT_LAUNCH_TAB_INDEX.setValue(app, MainActivity.TAB_SETTINGS);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle();
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * An exact 1080 by 20000 px measure and layout makes the RecyclerView attach its rows; without
     * it the list has no children. With every row attached and no scrolling, child i matches
     * adapter position i, which titles and row depend on.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    private static List<String> titles(RecyclerView list) {
        laidOut(list);
        List<String> titles = new ArrayList<>();
        // Every child is assumed to hold an R.id.title TextView; a row without one fails with
        // NullPointerException.
        for (int i = 0; i < list.getChildCount(); i++) titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        return titles;
    }

    /**
     * The lookup uses the child index from titles, so it only works for rows attached by laidOut;
     * an absent title fails with the full list of titles in the message.
     */
    private static View row(RecyclerView list, String title) {
        int index = titles(list).indexOf(title);
        if (index < 0) throw new AssertionError(title + " not in " + titles(list));
        return list.getChildAt(index);
    }

    private static String summary(View row) {
        return ((TextView) row.findViewById(R.id.summary)).getText().toString();
    }

    private RecyclerView screenList(SettingsFragment screen) {
        return screen.getBinding().recyclerView;
    }

    /**
     * The rows of the sheet shown last.
     */
    private RecyclerView sheet(SettingsFragment screen) throws Exception {
        // Settling first lets the sheet that the last click opened be added, so the last child
        // fragment is that sheet; a different last fragment fails the cast.
        settle();
        List<Fragment> shown = screen.getChildFragmentManager().getFragments();
        return ((PreferenceSheet) shown.get(shown.size() - 1)).requireView().findViewById(R.id.recycler);
    }

    private void choose(String label) throws Exception {
        choose(label, true);
    }

    /**
     * Picks a choice; without settling when the choice recreates the activity.
     */
    private void choose(String label, boolean settle) throws Exception {
        // The dialog opened by the previous click is only shown once the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < choices.getCount(); i++) {
            if (label.equals(choices.getItemAtPosition(i).toString())) {
                // Uses the child view at the same index, so every choice must be attached to the
                // ListView.
                choices.performItemClick(choices.getChildAt(i), i, i);
                // Settling after a choice that recreates the activity would run the recreation
                // before the test reads the result, as darkModeApplies needs to avoid.
                if (settle) settle();
                return;
            }
        }
        throw new AssertionError(label + " not offered");
    }

    @Test
    public void theListShowsItsSections() throws Exception {
        // The three section headers are listed, and the statistics row stays hidden because no
        // admin is signed in.
        List<String> titles = titles(screenList(open()));
        for (int header : new int[]{R.string.general_header, R.string.appearance_header, R.string.calendar_header}) {
            assertTrue(titles.contains(app.getString(header)));
        }
        assertFalse(titles.contains(app.getString(R.string.statistics_title)));
    }

    @Test
    public void backFromAScreenItOpensShowsTheListWithPlainTitles() throws Exception {
        // Opens the help sheet and one of its screens, navigates up, then reuses a header's view
        // holder for an ordinary row to show that binding resets the bold title.
        SettingsFragment screen = open();
        row(screenList(screen), app.getString(R.string.help_and_support_title)).performClick();
        row(sheet(screen), app.getString(R.string.help_row_title)).performClick();
        settle();
        activity.navigateUp();
        settle();
        RecyclerView list = screenList((SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container));
        // a header's row bound again to an ordinary row loses the bold title
        RecyclerView.ViewHolder header = list.getChildViewHolder(row(list, app.getString(R.string.general_header)));
        // The position comes from the child index, which equals the adapter position because
        // laidOut attaches every row.
        list.getAdapter().onBindViewHolder(header, titles(list).indexOf(app.getString(R.string.help_and_support_title)));
        assertFalse(((TextView) header.itemView.findViewById(R.id.title)).getTypeface().isBold());
    }

    @Test
    public void sendDataFileEmailsTheFileAttached() throws Exception {
        // Granted ahead so sending the data file goes straight to the email intent.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingsFragment screen = open();
        row(screenList(screen), app.getString(R.string.help_and_support_title)).performClick();
        row(sheet(screen), app.getString(R.string.send_data_file_title)).performClick();
        settle();
        // The started activity is a chooser and the email intent is wrapped in its EXTRA_INTENT.
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        android.net.Uri file = email.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("asd.myschedule.provider", file.getAuthority());
        // read() returns -1 at the end of a stream, so a result of 0 or more proves the shared
        // file has at least one byte.
        assertTrue(app.getContentResolver().openInputStream(file).read() >= 0);
    }

    @Test
    public void darkModeApplies() throws Exception {
        // The pause and resume come before any choice is made, which is the case the existing
        // comment describes.
        SettingsFragment screen = open();
        // left for a moment and back: the first choice after that still counts
        controller.pause().resume();
        row(screenList(screen), app.getString(R.string.dark_mode_title)).performClick();
        // No settling, because changing night mode recreates the activity.
        choose("Dark", false);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals("Dark mode changed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void themeChoiceRestartsTheApp() throws Exception {
        // Choosing a theme stores it and restarts: the new task intent carries
        // FLAG_ACTIVITY_CLEAR_TASK and the old activity finishes. The Green choice is stored as 2.
        SettingsFragment screen = open();
        row(screenList(screen), app.getString(R.string.theme_title)).performClick();
        choose("Green");
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
        assertEquals(2, (int) PreferenceData.ACTIVE_USER_THEME.get(app));
    }

    @Test
    public void persistentNotificationSwitchRefreshesOrCancelsIt() throws Exception {
        // Inserts an instance that starts now and lasts 60000 ms, so there is a current event for
        // the persistent notification to show.
        long now = System.currentTimeMillis();
        Background.call(() -> {
            Background.dataManager().insertInstance(new asd.myschedule.data.model.db.newdb.Instance("r", "Event", "Standup", "",
                    new Date(now), new Date(now + 60000), new Date(0), new Date(0), false, null, 0L, "RRULE:FREQ=NONE", "", 0,
                    "", "", "", null, false, false, false, false, null, false, true, new Date(), false));
            return null;
        });
        SettingsFragment screen = open();
        // Robolectric records started services without running them, so the service is built from
        // the intent the app started and its start command is run by hand.
        Robolectric.buildService(KeepAliveService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        settle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // The first click on the switch turns it on and posts notification 123463 with the event
        // title; the second click turns it off and cancels it.
        row(screenList(screen), app.getString(R.string.notifications_title)).performClick();
        RecyclerView sheet = sheet(screen);
        row(sheet, app.getString(R.string.persistent_notification_title)).performClick();
        settle();
        Notification shown = shadowOf(notifications).getNotification(123463);
        assertEquals("Standup", shown.extras.getString(Notification.EXTRA_TITLE));

        row(sheet, app.getString(R.string.persistent_notification_title)).performClick();
        settle();
        assertNull(shadowOf(notifications).getNotification(123463));
    }

    /**
     * Opens the backup sheet and returns its backup-now row, whose summary shows the last backup
     * time.
     */
    private View backupRow(SettingsFragment screen) throws Exception {
        row(screenList(screen), app.getString(R.string.backup_title)).performClick();
        return row(sheet(screen), app.getString(R.string.backup_now_title));
    }

    /**
     * Polls up to 100 times, 20 ms apart, draining the main looper each time; on timeout it
     * returns quietly and leaves the failure to the caller's assertion.
     */
    private void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void backUpNowStoresTheBackupAndShowsItsTime() throws Exception {
        // A temporary directory receives the backup, and the stored alarm means the database has
        // content to back up.
        File server = Files.createTempDirectory("server").toFile();
        signIn(false);
        System.setProperty("myschedule.backup.dir", server.getPath());
        Background.call(() -> Background.dataManager().insertAlarm(new Alarm(0, "Keep", new Date(), true, "RRULE:FREQ=NONE", "", false, "", "")));
        SettingsFragment screen = open();
        View backup = backupRow(screen);
        assertEquals(app.getString(R.string.last_backup_format, app.getString(R.string.never_backed_up)), summary(backup));

        backup.performClick();
        waitFor(() -> (long) PreferenceData.LAST_SERVER_BACKUP.get(app) > 0);
        assertTrue(new File(server, "me@example_com/my_schedule_backup.zip").length() > 0);
        // Filling the format with an empty string and trimming gives its text without the time, so
        // the check does not depend on the clock.
        assertTrue(summary(backup).startsWith(app.getString(R.string.last_backup_format, "").trim()));
        assertFalse(summary(backup).contains(app.getString(R.string.never_backed_up)));
    }

    @Test
    public void failedBackupKeepsTheTimeAndToasts() throws Exception {
        signIn(false);
        // The backup location is an ordinary file, so nothing can be stored under it and the
        // backup fails.
        System.setProperty("myschedule.backup.dir", Files.createTempFile("server", ".txt").toString());
        SettingsFragment screen = open();
        View backup = backupRow(screen);
        backup.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.backup_failed_format, "").trim()));
        // A failed backup leaves the last backup time at 0.
        assertEquals(0L, (long) PreferenceData.LAST_SERVER_BACKUP.get(app));
    }

    @Test
    public void calendarPickerListsTheDeviceCalendars() throws Exception {
        // Registers testing.CalendarsProvider under the calendar authority so the picker lists its
        // calendars: two, with the first shown as its name and account.
        Robolectric.setupContentProvider(testing.CalendarsProvider.class, CalendarContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        signIn(false);
        SettingsFragment screen = open();
        row(screenList(screen), app.getString(R.string.calendar_settings_title)).performClick();
        row(sheet(screen), app.getString(R.string.calendar_to_export_title)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Work (me@example.com)", choices.getItemAtPosition(0).toString());
        assertEquals(2, choices.getCount());
    }

    @Test
    public void clearDataEmptiesTheDatabaseAndRestarts() throws Exception {
        signIn(false);
        Background.call(() -> Background.dataManager().insertAlarm(new Alarm(0, "Keep", new Date(), true, "RRULE:FREQ=NONE", "", false, "", "")));
        SettingsFragment screen = open();
        row(screenList(screen), "me@example.com").performClick();
        row(sheet(screen), app.getString(R.string.clear_data_title)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertTrue(Background.call(() -> Background.dataManager().loadAllAlarmsList()).isEmpty());
        assertNull(System.getProperty("myschedule.account.email"));
    }

    @Test
    public void adminSeesTheStoredStatistics() throws Exception {
        // The total is stored before opening, so the admin's statistics sheet shows 42 without any
        // server call.
        signIn(true);
        PreferenceData.TOTAL_USERS.setValue(app, 42);
        SettingsFragment screen = open();
        row(screenList(screen), app.getString(R.string.statistics_title)).performClick();
        assertEquals("42", summary(row(sheet(screen), app.getString(R.string.stats_total_users))));
    }

    @Test
    public void storedDarkModeAndLanguageApplyAtTheStartWithoutTheirObserversFiring() throws Exception {
        PreferenceData.DARK_MODE.setValue(app, 2);
        PreferenceData.CURRENT_LANGUAGE.setValue(app, 1);
        PreferenceData.ACTIVE_USER_THEME.setValue(app, 7);
        SettingsFragment screen = open();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        Configuration shown = activity.getResources().getConfiguration();
        assertEquals(Configuration.UI_MODE_NIGHT_YES, shown.uiMode & Configuration.UI_MODE_NIGHT_MASK);
        assertEquals("de", shown.getLocales().get(0).getLanguage());
        // the date and time formats, too
        assertEquals("de", Locale.getDefault().getLanguage());
        // the stored values reach their observers once, at registration: no toast, no restart
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(app.getResources().getStringArray(R.array.theme_names)[0],
                summary(row(screenList(screen), app.getString(R.string.theme_title))));
    }

    @Test
    public void calendarListErrorsAndEmptyListsToast() throws Exception {
        signIn(false);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        SettingsFragment screen = open();
        // no calendar provider here: the query fails
        row(screenList(screen), app.getString(R.string.calendar_settings_title)).performClick();
        settle();
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.error_with_message, "").trim())
                || ShadowToast.getTextOfLatestToast().equals(app.getString(R.string.something_went_wrong)));
    }
}
