/*
 * Shows the app's settings as one scrolling list of row objects, and opens further option lists as
 * dialogs when rows are tapped. When the view is created, the full list is built once on a
 * background executor and handed to a new SettingsAdapter on the main thread. At the same time,
 * LiveData observers are registered for several stored preferences. These observers skip the first
 * value seen per key, tracked in observedKeys, so only later changes trigger restarts, toasts or
 * view-model updates. Backup, export, restore and account deletion run through BackupManager,
 * PermissionHelper and AppInfo, with callbacks that report back through toasts, dialogs or a
 * refreshed row label.
 */
package app.settings;

import info.InfoScreens;

import dialogs.DialogFactory;

import items.ActionItem;
import items.BackupItem;
import items.CalendarPickerItem;
import items.DateItem;
import items.HeaderItem;
import items.AccountItem;
import items.NumberItem;
import items.PreferenceChoiceItem;
import items.SwitchItem;
import items.ThemeItem;
import items.TimeItem;

import utils.AppActions;
import utils.AppInfo;
import utils.BackupManager;
import utils.DarkModeHelper;
import utils.DateFormatter;
import helpers.NotificationHelper;
import app.util.PermissionHelper;
import utils.SupportActions;
import app.util.IntentHelper;
import helpers.FirebaseHelper;
import logging.Logger;
import utils.AppUtils;
import utils.TimeUtils;

import app.databinding.FragmentSettingsBinding;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.SettingsAdapter;

import asd.myschedule.ui.common.preferences.data.PreferenceData;
import asd.myschedule.utils.services.KeepAliveService;

import app.base.BaseFragment;

import app.scheduler.ScheduleActionHandler;

import callbacks.TitleFormatter;

import changelog.ChangeLogDialog;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import device.DeviceSupport;

import app.di.FragmentComponent;

import app.dialogs.DialogUtils;
import dialogs.ThemeHelper;

import feedback.FeedbackScreen;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import listeners.PreferenceCallback;

import app.social.SocialSearchFragment;

import javax.inject.Provider;

import ringtone.RingtoneItem;

import screens.ImportFragments;
import screens.ScreenFactory;

public class SettingsFragment extends BaseFragment<FragmentSettingsBinding, SettingsViewModel> {

    /**
     * Loads the device calendars for the calendar dialog and supplies the map keys that
     * handleCalendarList checks for the calendar ids and for a loading error.
     */
    @Inject
    ScheduleActionHandler calendarClient;

    /**
     * Set in onViewCreated and read by setupRecyclerView, bindClickListeners and setAdapterItems;
     * it stays null until the view exists.
     */
    FragmentSettingsBinding binding;

    /**
     * Raw provider. setupRecyclerView calls get() twice: it casts the first result to set vertical
     * orientation and installs the second on the RecyclerView. The orientation therefore reaches
     * the view only when both calls return the same instance.
     */
    @Inject
    Provider layoutManager;

    /**
     * Built once by refreshItems and then kept for the fragment's lifetime, so a recreated view
     * reuses the same rows instead of rebuilding them. It is written on a background thread and
     * read on the main thread by setAdapterItems.
     */
    ArrayList items;

    /**
     * Holds the keys whose first LiveData emission has already been swallowed; it is created in
     * onCreate and emptied in onDestroyView.
     */
    private Map observedKeys;

    /**
     * Adapts the generic TitleFormatter to formatLastBackupTime by casting its two arguments; a
     * caller passing anything other than a PreferenceData and an Integer gets a
     * ClassCastException.
     */
    TitleFormatter titleFormatter = (data, stringRes) ->
            formatLastBackupTime((PreferenceData) data, (Integer) stringRes);

    /**
     * Receives the message from createBackupFile during an export and does nothing with it,
     * because exportBackupFile judges success from the boolean that call returns.
     */
    private static void onFileSaved(String backupFile) {
    }

    /**
     * Receives the answer from the error dialog in showErrorDialog and takes no action on it.
     */
    private static void onAcknowledged(Boolean userConfirmed) {
    }

    /**
     * Together with logFailure, this receives the outcome of AppInfo.deleteData; neither reacts,
     * so that deletion's result never reaches the user.
     */
    private static void logSuccess(Object response) {
    }

    private static void logFailure(Exception exceptionThrowed) {
    }

    /**
     * Tap handler for a statistics row; like the other empty handlers down to onTertiaryInfoClick,
     * it lets a row display a value while a tap on it does nothing.
     */
    private static void onTotalUsersClick(View view) {
    }

    private static void onDurationClick(View view) {
    }

    private static void onStartDateClick(View view) {
    }

    private static void onActiveUsersTodayClick(View view) {
    }

    private static void onActiveUsersYesterdayClick(View view) {
    }

    private static void onActiveUsers24HoursClick(View view) {
    }

    private static void onActiveUsers1MonthClick(View view) {
    }

    private static void onActiveUsers1YearClick(View view) {
    }

    private static void onActiveUsers2MonthClick(View view) {
    }

    private static void onActiveUsers3MonthsClick(View view) {
    }

    private static void onActiveUsers6MonthsClick(View view) {
    }

    private static void onActiveUsers3DaysClick(View view) {
    }

    private static void onActiveUsers5DaysClick(View view) {
    }

    private static void onActiveUsers7DaysClick(View view) {
    }

    private static void onActiveUsers15DaysClick(View view) {
    }

    private static void onAppVersionClick(View view) {
    }

    private static void onSecondaryInfoClick(View view) {
    }

    private static void onTertiaryInfoClick(View view) {
    }

    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static SettingsFragment newInstance() {
        Bundle args = new Bundle();
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);

        // Adds the class name to the Crashlytics log, so any crash report recorded later carries a
        // breadcrumb showing that this screen was created.
        FirebaseCrashlytics.getInstance().log(SettingsFragment.class.getSimpleName());

        return fragment;
    }

    @Override
    public void inject(FragmentComponent component) {
        // Fills calendarClient and layoutManager; both must be set before setupRecyclerView and
        // the calendar dialog use them.
        component.inject(this);
    }

    @Override
    public int getLayoutId() {
        return 2131558495;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Connects the view model to this fragment before any view exists; observedKeys is created
        // here so that observedFirst has a map in which to record keys.
        viewModel.attachView(this);
        observedKeys = new HashMap();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The observers go with the view. Clearing makes the first emission to the next view's
        // observers count as the first one again, so that emission is not dispatched.
        if (observedKeys != null) {
            observedKeys.clear();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast keeps a typed reference so the following steps can reach recyclerView and
        // actionButton.
        binding = (FragmentSettingsBinding) getBinding();
        // setupRecyclerView also registers the preference observers, which depend on
        // getViewLifecycleOwner and are therefore valid only from this point on.
        setupRecyclerView();
        bindClickListeners();
    }

    @Override
    public int getBindingVariable() {
        return 1;
    }

    private void setupRecyclerView() {
        ((LinearLayoutManager) layoutManager.get()).setOrientation(LinearLayoutManager.VERTICAL);
        binding.recyclerView.setLayoutManager((RecyclerView.LayoutManager) layoutManager.get());
        binding.recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Row construction goes to the background executor, and refreshItems then posts the
        // adapter step back to the main thread. observeSettings runs immediately afterwards on the
        // calling thread, so the observers can be registered before the list appears.
        viewModel.getExecutors().background().execute(this::refreshItems);
        observeSettings();
    }

    private void refreshItems() {
        // The null check makes the list a one-time build; on later views only the adapter is
        // recreated. Sections are appended in this order: general, appearance, productivity,
        // advanced, alarm, extra, calendar, haptic and data.
        if (items == null) {
            // The builders run on the background thread and call getContext, getResources and
            // requireContext; getResources and requireContext throw IllegalStateException if the
            // fragment has already detached.
            items = new ArrayList(buildGeneralItems());
            items.addAll(buildAppearanceItems());
            items.addAll(buildProductivityItems());
            items.addAll(buildAdvancedItems());
            items.addAll(buildAlarmItems());
            items.addAll(buildExtraItems());
            items.addAll(buildCalendarSectionItems());
            items.addAll(buildHapticItems());
            items.addAll(buildDataItems());
        }

        // The adapter is set on the main thread because RecyclerView may only be changed there.
        viewModel.getExecutors().mainThread().execute(this::setAdapterItems);
    }

    private void bindClickListeners() {
        // The top action button leaves the screen through closeScreen.
        binding.actionButton.setOnClickListener(this::onCloseClick);
    }

    /////////// SETTINGS BUILDERS ///////////

    private ArrayList buildGeneralItems() {
        // First section: an account row whose tap opens the about dialog, a header, a row that
        // opens the info screen, and a language choice. A change to CURRENT_LANGUAGE is seen by
        // observeSettings and restarts the app.
        return new ArrayList(Arrays.asList(
                new AccountItem(
                        getContext(),
                        AppInfo.getUserName(),
                        AppInfo.getEmail(),
                        AppInfo.getPhotoUrl(),
                        this::onAppInfoClick
                ),
                new HeaderItem(2131952701),
                new ActionItem(
                        getContext(),
                        2131952182,
                        2131952180,
                        2131231046,
                        this::onOpenInfoScreen
                ),
                new PreferenceChoiceItem(
                        PreferenceData.CURRENT_LANGUAGE,
                        this,
                        2131952512,
                        2130903048,
                        2131231316,
                        0
                )
        ));
    }

    private ArrayList buildAppearanceItems() {
        ArrayList items = new ArrayList();

        items.add(new HeaderItem(2131952582));
        // The dark-mode choice writes DARK_MODE; observeSettings then calls applyDarkMode with the
        // new integer.
        items.add(new PreferenceChoiceItem(
                PreferenceData.DARK_MODE,
                this,
                2131951847,
                2130903046,
                2131231315,
                0
        ));

        // Supported devices get a ThemeItem listing every theme name. Other devices get an
        // ActionItem that shows the current theme name, and tapping it runs only the access check
        // in onThemeClick.
        if (DeviceSupport.isSupported()) {
            items.add(new ThemeItem(
                    PreferenceData.ACTIVE_USER_THEME,
                    2131952823,
                    Arrays.asList(getResources().getStringArray(2130903075))
            ));
        } else {
            // Without a context the fallback theme row is left out of the list entirely.
            if (getContext() != null) {
                String[] strings = getContext().getResources().getStringArray(2130903075);
                // Reads ACTIVE_USER_THEME with a default of 1, the same default observeSettings
                // uses when observing that key.
                int currentTheme = viewModel.getDataManager().getInt(
                        PreferenceData.ACTIVE_USER_THEME.toString(), 1);

                // Guards the array lookup below. With three theme names, a stored 5 is reset to 0
                // and the row shows the first name.
                if (currentTheme >= strings.length)
                    currentTheme = 0;

                items.add(new ActionItem(
                        getContext(),
                        getString(2131952823),
                        strings[currentTheme],
                        2131231318,
                        this::onThemeClick));
            }
        }

        return items;
    }

    private ArrayList buildProductivityItems() {
        // A header plus one row; the row opens the productivity alert dialog only if
        // AppActions.checkAccess allows it.
        return new ArrayList(Arrays.asList(
                new HeaderItem(2131952092),
                new ActionItem(
                        requireContext(),
                        2131952794,
                        2131952395,
                        2131231313,
                        this::onProductivityAlertsClick
                )
        ));
    }

    private ArrayList buildCalendarItems() {
        // Starts empty and is handed to the CalendarPickerItem below. The async callback adds the
        // loaded names to this same list object after the item has been built.
        List calendarList = new ArrayList();

        calendarClient.loadCalendarsAsync(
                getContext().getContentResolver(),
                (map) -> handleCalendarList(calendarList, (Map) map)
        );

        // Import and export toggles, the export calendar picker and a DUAL_NOTIFICATION switch. On
        // supported devices the same switch key also appears in the notification dialog, so both
        // rows change one preference.
        return new ArrayList(Arrays.asList(
                new HeaderItem(2131951897),
                new SwitchItem(
                        PreferenceData.CALENDAR_IMPORT_ENABLED,
                        2131952531,
                        2131952530,
                        2131231005
                ),
                new HeaderItem(2131952095),
                new SwitchItem(
                        PreferenceData.CALENDAR_EXPORT_ENABLED,
                        2131951956,
                        2131951955,
                        2131231004
                ),
                new CalendarPickerItem(
                        PreferenceData.CALENDAR_TO_EXPORT,
                        this,
                        2131951775,
                        calendarList,
                        2131231001
                ),
                new HeaderItem(2131952780),
                new SwitchItem(
                        PreferenceData.DUAL_NOTIFICATION,
                        2131951909,
                        2131951908,
                        2131230957
                )));
    }

    private ArrayList buildStatisticsItems() {
        // Despite its name, this holds the fixed start time from getFixedStartTime, in
        // milliseconds. The first row formats it as a date, and the second shows the elapsed time
        // computed as the current time minus this value.
        long totalDuration = getFixedStartTime();

        // After the start-date and elapsed rows come user counters read from the data manager.
        // Integer counters default to 0, and the active-today and active-yesterday values are
        // strings that default to empty. Prefixing each with "" turns it into row text, so an
        // unset string shows a blank value.
        return new ArrayList(Arrays.asList(
                new HeaderItem(2131952763),
                new ActionItem(
                        getContext(),
                        getString(2131952798),
                        DateFormatter.format(new Date(totalDuration), "dd MMM, yyyy"),
                        2131231001,
                        SettingsFragment::onStartDateClick
                ),
                new ActionItem(
                        getContext(),
                        getString(2131952841),
                        DateFormatter.formatDuration(System.currentTimeMillis() - totalDuration),
                        2131231652,
                        SettingsFragment::onDurationClick
                ),
                new HeaderItem(2131952818),
                new ActionItem(
                        getContext(),
                        getString(2131952825),
                        "" + viewModel.getDataManager().getInt(PreferenceData.TOTAL_USERS.toString(), 0),
                        2131230881,
                        SettingsFragment::onTotalUsersClick
                ),
                new ActionItem(
                        getContext(),
                        getString(2131952702),
                        "" + viewModel.getDataManager().getString(PreferenceData.USERS_ACTIVE_TODAY.toString(), ""),
                        2131231010,
                        SettingsFragment::onActiveUsersTodayClick
                ),
                new ActionItem(
                        getContext(),
                        getString(2131952703),
                        "" + viewModel.getDataManager().getString(PreferenceData.USERS_ACTIVE_YESTERDAY.toString(), ""),
                        2131231000,
                        SettingsFragment::onActiveUsersYesterdayClick
                ),
                new ActionItem(
                        getContext(),
                        getString(2131952832),
                        "" + viewModel.getDataManager().getInt(PreferenceData.USERS_ACTIVE_IN_LAST_24_HOURS.toString(), 0),
                        2131231275,
                        SettingsFragment::onActiveUsers24HoursClick
                ),
                new ActionItem(
                        getContext(),
                        getString(2131952834),
                        "" + viewModel.getDataManager().getInt(PreferenceData.USERS_ACTIVE_IN_LAST_3_DAYS.toString(), 0),
                        2131231484,
                        SettingsFragment::onActiveUsers3DaysClick
                ),
                new ActionItem(
                        getContext(),
                        getString(2131952836),
                        "" + viewModel.getDataManager().getInt(PreferenceData.USERS_ACTIVE_IN_LAST_5_DAYS.toString(), 0),
                        2131231485,
                        SettingsFragment::onActiveUsers5DaysClick
                ),
                new ActionItem(
                        getContext(),
                        getString(2131952838),
                        "" + viewModel.getDataManager().getInt(PreferenceData.USERS_ACTIVE_IN_LAST_7_DAYS.toString(), 0),
                        2131231487,
                        SettingsFragment::onActiveUsers7DaysClick
                ),
                new ActionItem(
                        getContext(),
                        getString(2131952829),
                        "" + viewModel.getDataManager().getInt(PreferenceData.USERS_ACTIVE_IN_LAST_15_DAYS.toString(), 0),
                        2131231543,
                        SettingsFragment::onActiveUsers15DaysClick
                ),
                new ActionItem(
                        getContext(),
                        getString(2131952830),
                        "" + viewModel.getDataManager().getInt(PreferenceData.USERS_ACTIVE_IN_LAST_1_MONTH.toString(), 0),
                        2131231481,
                        SettingsFragment::onActiveUsers1MonthClick
                ),
                new ActionItem(
                        getContext(),
                        getString(2131952833),
                        "" + viewModel.getDataManager().getInt(PreferenceData.USERS_ACTIVE_IN_LAST_2_MONTH.toString(), 0),
                        2131231482,
                        SettingsFragment::onActiveUsers2MonthClick
                ),
                new ActionItem(
                        getContext(),
                        getString(2131952835),
                        "" + viewModel.getDataManager().getInt(PreferenceData.USERS_ACTIVE_IN_LAST_3_MONTH.toString(), 0),
                        2131231483,
                        SettingsFragment::onActiveUsers3MonthsClick
                ),
                new ActionItem(
                        getContext(),
                        getString(2131952837),
                        "" + viewModel.getDataManager().getInt(PreferenceData.USERS_ACTIVE_IN_LAST_6_MONTH.toString(), 0),
                        2131231486,
                        SettingsFragment::onActiveUsers6MonthsClick
                ),
                new ActionItem(
                        getContext(),
                        getString(2131952831),
                        "" + viewModel.getDataManager().getInt(PreferenceData.USERS_ACTIVE_IN_LAST_1_YEAR.toString(), 0),
                        2131231162,
                        SettingsFragment::onActiveUsers1YearClick
                )
        ));
    }

    private ArrayList buildBackupItems() {
        // The row label comes from titleFormatter with this key; after each upload attempt, the
        // BackupItem callback receives a freshly formatted label.
        PreferenceData lastBackup = PreferenceData.LAST_SERVER_BACKUP;
        String lastBackupTime = (String) titleFormatter.apply(lastBackup, 2131952138);

        // Besides the manual upload row, the frequency and time entries write
        // AUTO_BACKUP_FREQUENCY and AUTO_BACKUP_TIME, which observeSettings forwards to the view
        // model. The restore row asks for confirmation first.
        return new ArrayList(Arrays.asList(
                new HeaderItem(2131951724),
                new BackupItem(
                        getActivity(),
                        getString(2131952520),
                        lastBackup,
                        2131230929,
                        lastBackupTime,
                        callback -> requestBackupFile(lastBackup, callback)
                ),
                new PreferenceChoiceItem(
                        PreferenceData.AUTO_BACKUP_FREQUENCY,
                        this,
                        2131952716,
                        2130903040,
                        2131231651,
                        0
                ),
                new TimeItem(
                        this,
                        PreferenceData.AUTO_BACKUP_TIME,
                        2131952718,
                        2131231063
                ),
                new HeaderItem(2131952424),
                new ActionItem(
                        getContext(),
                        2131952424,
                        2131952426,
                        2131230931,
                        this::onRestoreClick
                )
        ));
    }

    private ArrayList buildAlarmItems() {
        // Snooze length, the gradual-volume switch and the gradual-volume duration, each bound to
        // its own PreferenceData key.
        return new ArrayList(Arrays.asList(
                new HeaderItem(2131951683),
                new NumberItem(
                        this,
                        PreferenceData.ALARM_SNOOZE_DURATION,
                        2131952711,
                        2131231321
                ),
                new SwitchItem(
                        PreferenceData.GRADUALLY_INCREASE_VOLUME,
                        2131952613,
                        2131951886,
                        2131231319
                ),
                new NumberItem(
                        this,
                        PreferenceData.GRADUALLY_INCREASE_VOLUME_DURATION,
                        2131952614,
                        2131231320
                )
        ));
    }

    private ArrayList buildNotificationItems() {
        // Built anew each time the notifications dialog opens, unlike the cached main list.
        ArrayList items = new ArrayList();

        items.add(new HeaderItem(2131952779));
        // The ringtone row receives the activity's application context, the currently chosen
        // ringtone from AppActions and the parent fragment manager.
        items.add(new RingtoneItem(
                PreferenceData.DEFAULT_NOTIFICATION_RINGTONE,
                2131951861,
                2131231456,
                mainActivity().getApplicationContext(),
                AppActions.getRingtone(
                        getContext(),
                        PreferenceData.DEFAULT_NOTIFICATION_RINGTONE
                ),
                getParentFragmentManager()));
        items.add(new HeaderItem(2131952564));
        // The task, event and reminder choices share one option array, so all three offer the same
        // notification types.
        items.add(new PreferenceChoiceItem(
                PreferenceData.TASK_NOTIFICATION_TYPE,
                this,
                2131952821,
                2130903051,
                2131231048,
                0
        ));
        items.add(new PreferenceChoiceItem(
                PreferenceData.EVENT_NOTIFICATION_TYPE,
                this,
                2131952750,
                2130903051,
                2131231297,
                0
        ));
        items.add(new PreferenceChoiceItem(
                PreferenceData.REMINDER_NOTIFICATION_TYPE,
                this,
                2131952805,
                2130903051,
                2131231309,
                0
        ));

        // The productivity block and the auto-backup block each check DeviceSupport.isSupported
        // separately. On unsupported devices both are left out, and the list goes straight from
        // the reminder choice to the persistent notification header.
        if (DeviceSupport.isSupported()) {
            items.add(new HeaderItem(2131952092));
            items.add(new SwitchItem(
                    PreferenceData.PRODUCTIVITY_ALERTS_ENABLED,
                    2131951934,
                    2131952394,
                    2131231313
            ));
        }

        if (DeviceSupport.isSupported()) {
            items.add(new HeaderItem(2131952130));
            items.add(new SwitchItem(
                    PreferenceData.AUTO_BACKUP_NOTIFICATION,
                    2131952717,
                    2131951711,
                    2131230931
            ));
            items.add(new SwitchItem(
                    PreferenceData.DUAL_NOTIFICATION,
                    2131951909,
                    2131951908,
                    2131230957
            ));
        }

        items.add(new HeaderItem(2131952787));
        // Toggling this switch reaches updateKeepAlive through the observer registered in
        // observeSettings.
        items.add(new SwitchItem(
                PreferenceData.PERSISTENT_NOTIFICATION,
                2131952349,
                2131952348,
                2131230956
        ));

        return items;
    }

    private ArrayList buildProductivityAlertItems() {
        // Rows for the productivity alert dialog. The increase and decrease thresholds draw from
        // the same option array, and the first switch reuses the PRODUCTIVITY_ALERTS_ENABLED key
        // that also appears in the notification dialog.
        return new ArrayList(Arrays.asList(
                new SwitchItem(
                        PreferenceData.PRODUCTIVITY_ALERTS_ENABLED,
                        2131951934,
                        2131952394,
                        2131231317
                ),
                new DateItem(
                        this,
                        PreferenceData.START_DATE_FOR_PRODUCTIVITY,
                        2131952400,
                        2131231007
                ),
                new NumberItem(
                        this,
                        PreferenceData.DAILY_PRODUCTIVE_HOURS,
                        2131952120,
                        2131231063
                ),
                new PreferenceChoiceItem(
                        PreferenceData.ALERT_WHEN_PERCENTAGE_INCREASED_BY,
                        this,
                        2131951685,
                        2130903054,
                        2131231313,
                        0
                ),
                new PreferenceChoiceItem(
                        PreferenceData.ALERT_WHEN_PERCENTAGE_DECREASED_BY,
                        this,
                        2131951684,
                        2130903054,
                        2131231667,
                        4
                ),
                new PreferenceChoiceItem(
                        PreferenceData.PRODUCTIVITY_SYNC_FREQUENCY_CHOICE,
                        this,
                        2131952646,
                        2130903076,
                        2131231541,
                        0
                )
        ));
    }

    private ArrayList buildHapticItems() {
        // The launch-tab choice and the haptic feedback switch. The header string is the same one
        // used for the licenses header in the feedback dialog.
        return new ArrayList(Arrays.asList(
                new HeaderItem(2131952788),
                new PreferenceChoiceItem(
                        PreferenceData.DEFAULT_LAUNCH_TAB_INDEX,
                        this,
                        2131951863,
                        2130903047,
                        2131231031,
                        0
                ),
                new SwitchItem(
                        PreferenceData.HAPTIC_FEEDBACK,
                        2131952761,
                        2131952112,
                        2131231322
                )
        ));
    }

    private ArrayList buildExtraItems() {
        // Both rows open dialogs: sync options opens without any check, while backup opens only
        // after AppActions.checkAccess passes.
        return new ArrayList(Arrays.asList(
                new HeaderItem(2131951729),
                new ActionItem(
                        getContext(),
                        2131952152,
                        2131952151,
                        2131231569,
                        this::onSyncOptionsClick
                ),
                new ActionItem(
                        getContext(),
                        2131952519,
                        2131951727,
                        2131230929,
                        this::onBackupClick)
        ));
    }

    private ArrayList buildCalendarSectionItems() {
        // A single row; the calendar dialog behind it requires both the access check and the
        // calendar permission.
        return new ArrayList(Arrays.asList(
                new HeaderItem(2131952753),
                new ActionItem(
                        getContext(),
                        2131952098,
                        2131952097,
                        2131231231,
                        this::onCalendarSettingsClick)
        ));
    }

    private ArrayList buildDataItems() {
        // The feedback, help and share rows are always added; the statistics row is added only for
        // admin users.
        ArrayList items = new ArrayList();

        items.add(new HeaderItem(2131952699));
        items.add(new ActionItem(
                getContext(),
                2131952700,
                2131951649,
                2131230913,
                this::onFeedbackClick
        ));
        items.add(new ActionItem(
                getContext(),
                2131952116,
                2131952114,
                2131231262,
                this::onHelpAndSupportClick));
        items.add(new ActionItem(
                getContext(),
                2131952525,
                2131952524,
                2131231324,
                this::onShareAppClick
        ));

        // Admin status is read once, when the cached list is first built, so a change shows up
        // only after a new fragment instance is created.
        if (FirebaseHelper.isAdminUser()) {
            items.add(new ActionItem(
                    getContext(),
                    2131952739,
                    2131951894,
                    2131231068,
                    this::onStatisticsClick
            ));
        }

        return items;
    }

    private ArrayList buildAdvancedItems() {
        ArrayList items = new ArrayList();

        items.add(new HeaderItem(2131952334));

        // Opens the notifications dialog without an access check, unlike the backup and
        // productivity rows.
        items.add(new ActionItem(
                getContext(),
                2131952780,
                2131952338,
                2131231317,
                this::onNotificationsClick
        ));

        // getExternalFilesDir returns null when shared storage is unavailable, and in that case
        // the celebration sound choice is omitted; the call also creates the sounds directory when
        // it is missing.
        if (requireContext().getExternalFilesDir("sounds") != null) {
            items.add(new PreferenceChoiceItem(
                    PreferenceData.MARK_AS_DONE_CELEBRATION_SOUND,
                    this,
                    2131952185,
                    2130903050,
                    2131231314,
                    0
            ));
        }

        return items;
    }

    private ArrayList buildAboutItems() {
        // Built on every tap of the account row, so the values shown are current at that moment.
        ArrayList items = new ArrayList();

        String secondaryInfo = AppInfo.getSecondaryInfo();
        String tertiaryInfo = AppInfo.getTertiaryInfo();
        // The first row shows the user name from AppInfo under its label; its tap handler does
        // nothing.
        items.add(new ActionItem(
                getContext(),
                getString(2131952773),
                AppInfo.getUserName(),
                2131230874,
                SettingsFragment::onAppVersionClick
        ));

        // TextUtils.isEmpty treats null and "" alike, so a missing value hides the row.
        if (!TextUtils.isEmpty(secondaryInfo)) {
            items.add(new ActionItem(
                    getContext(),
                    getString(2131952745),
                    secondaryInfo,
                    2131231184,
                    SettingsFragment::onSecondaryInfoClick
            ));
        }

        if (!TextUtils.isEmpty(tertiaryInfo)) {
            items.add(new ActionItem(
                    getContext(),
                    getString(2131952791),
                    tertiaryInfo,
                    2131231028,
                    SettingsFragment::onTertiaryInfoClick
            ));
        }

        // The list ends with sign-out, which restarts at once, and clear-data, which asks for
        // confirmation first.
        items.add(new ActionItem(
                getContext(),
                2131952767,
                2131952157,
                2131231359,
                this::onSignOutClick
        ));

        items.add(new ActionItem(
                getContext(),
                2131952737,
                2131951870,
                2131230883,
                this::onClearDataClick
        ));

        return items;
    }

    private ArrayList buildSyncItems() {
        // Rows for writing a local backup file and for opening the support screen.
        return new ArrayList(Arrays.asList(
                new ActionItem(
                        getContext(),
                        2131952153,
                        2131952150,
                        2131231149,
                        this::onCreateBackupFileClick
                ),
                new ActionItem(
                        getContext(),
                        2131952156,
                        2131952155,
                        2131230931,
                        this::onSupportUsClick
                )
        ));
    }

    private void requestBackupFile(PreferenceData lastBackupKey, PreferenceCallback callback) {
        // On success the time is stored and the label refreshed; on failure a toast appears and
        // the label is refreshed from the unchanged stored value.
        BackupManager.uploadBackup(getContext(), (result) -> saveBackupTimestamp(lastBackupKey, callback, result), (e) -> onBackupFailed(callback, lastBackupKey, e));
    }

    private void saveBackupTimestamp(PreferenceData lastBackupKey, PreferenceCallback callback, Object result) {
        // The timestamp is stored before formatting, so the label passed back shows the new time.
        lastBackupKey.setValue(getContext(), System.currentTimeMillis());
        callback.onResult(titleFormatter.apply(lastBackupKey, 2131952138));
    }

    private void onBackupFailed(PreferenceCallback callback, PreferenceData lastBackupKey, Exception e) {
        // String.valueOf turns a null message into the text null rather than passing null into the
        // format.
        Toast.makeText(getContext(), getString(2131952518, String.valueOf(e.getMessage())), Toast.LENGTH_LONG).show();
        // Formats from the stored timestamp, which this path does not change, so the label keeps
        // showing the previous backup.
        callback.onResult(titleFormatter.apply(lastBackupKey, 2131952138));
    }

    /**
     * Serves as the failure path of deleteAccount and hides the loading indicator shown by
     * onClearDataConfirmed.
     */
    private void onDeleteAccountFailed(Exception e) {
        Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        mainActivity().hideLoading();
    }

    /////////// BOTTOMSHEET ACTIONS ///////////

    public void createBackupFile() {
        // The backup is created only when storage permission is already held. Without it, the
        // user is asked and, on confirmation, the permission is requested. No backup is made in
        // that case, so the user has to tap again.
        if (!PermissionHelper.isGranted(
                mainActivity(), PermissionHelper.PERMISSION)) {

            DialogUtils.showAlert(
                    mainActivity(),
                    2131952760,
                    2131951887,
                    2131952759,
                    2131952723,
                    2131231568,
                    confirmed -> requestCalendarPermissionOnImport((Boolean) confirmed));
            return;
        }

        // Reached only with permission held; any message BackupManager reports is shown as a short
        // toast.
        BackupManager.createBackupFile(getContext(), (msg) -> showToastMessage((String) msg));
    }

    public void onSignOutClick(View view) {
        signOut();
    }

    private void signOut() {
        // Signs out first, then restarts the app through the main activity.
        AppInfo.signOut();
        AppActions.restartApp(mainActivity());
    }

    public void onAppInfoClick(View view) {
        // The about list is rebuilt on every tap, so AppInfo values are read fresh each time.
        showDialog(DialogFactory.createDialog(
                2131952701,
                buildAboutItems()
        ), 2130772027, 2130772030);
    }

    private void onHelpAndSupportClick(View view) {
        // Help dialog with contact, help and send-data rows; the send-data row starts the export
        // through requestExport.
        showDialog(
                DialogFactory.createDialog(2131952116, buildSupportItems()),
                2130772028,
                2130772029
        );
    }

    private ArrayList buildSupportItems() {
        return new ArrayList(Arrays.asList(
                new ActionItem(
                        getContext(),
                        2131952118,
                        2131952117,
                        2131231184,
                        this::onOpenContactPage
                ),
                new ActionItem(
                        getContext(),
                        2131951971,
                        2131951970,
                        2131231097,
                        this::onOpenHelpClick
                ),
                new ActionItem(
                        getContext(),
                        2131952523,
                        2131952522,
                        2131231324,
                        this::onSendDataFileClick
                )
        ));
    }

    private void onOpenContactPage(View view) {
        // onOpenHelpClick and onOpenInfoPageTwo open the same SocialSearchFragment; only the
        // string resource passed to it differs.
        navigateTo(SocialSearchFragment.newInstance(
                getString(2131952115)));
    }

    private void onOpenHelpClick(View view) {
        navigateTo(SocialSearchFragment.newInstance(
                getString(2131951972)));
    }

    private void onSendDataFileClick(View view) {
        // The export moves off the main thread through requestExport.
        requestExport();
    }

    private void onBackupClick(View view) {
        // checkAccess is given false; when it returns false, no dialog opens here.
        if (AppActions.checkAccess(this, false)) {
            showDialog(
                    DialogFactory.createDialog(
                            2131952519,
                            buildBackupItems()),
                    2130772028,
                    2130772029);
        }
    }

    private void onRestoreClick(View view) {
        // Asks for confirmation first; onRestoreConfirmed receives the answer.
        DialogUtils.showAlert(
                mainActivity(),
                2131952715,
                2131951953,
                2131951740,
                2131952775, 0,
                confirmed -> onRestoreConfirmed((Boolean) confirmed));
    }

    private void onRestoreConfirmed(Boolean confirmed) {
        // Declining does nothing. When permission is missing, confirming leads only to the
        // permission request, and the import screen opens on a later tap once permission is held.
        if (confirmed) {
            if (!PermissionHelper.isGranted(mainActivity(), PermissionHelper.PERMISSION)) {
                DialogUtils.showAlert(
                        mainActivity(),
                        2131952760,
                        2131951887,
                        2131952759,
                        2131952723,
                        2131231568,
                        granted -> onCalendarImportPermission((Boolean) granted));
            } else {
                mainActivity().openFragment(ImportFragments.create());
            }
        }
    }

    private void onCalendarImportPermission(Boolean granted) {
        // Like requestCalendarPermissionOnImport and onExportPermissionGranted, this requests the
        // permission only after a positive answer to the explanation dialog.
        if (granted) {
            PermissionHelper.requestIfNeeded(mainActivity(), PermissionHelper.PERMISSION);
        }
    }

    private void requestCalendarPermissionOnImport(Boolean granted) {
        if (granted) {
            PermissionHelper.requestIfNeeded(mainActivity(), PermissionHelper.PERMISSION);
        }
    }

    private void onExportPermissionGranted(Boolean granted) {
        if (granted) {
            PermissionHelper.requestIfNeeded(mainActivity(), PermissionHelper.PERMISSION);
        }
    }

    private void requestExportCalendarPermission() {
        // Shown on the main thread when exportBackupFile finds the permission missing. The export
        // does not resume afterwards, so the user has to send again.
        DialogUtils.showAlert(
                mainActivity(),
                2131952760,
                2131951887,
                2131952759,
                2131952723,
                2131231568,
                granted -> onExportPermissionGranted((Boolean) granted));
    }

    private void shareApp() {
        try {
            // Plain-text share with a subject and body from resources, shown through a chooser
            // titled with the same subject string.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);

            shareIntent.setType("text/plain");

            shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                    getString(2131951702));

            shareIntent.putExtra(Intent.EXTRA_TEXT,
                    getString(2131952526));

            startActivity(Intent.createChooser(shareIntent,
                    getString(2131951702)));
        } catch (Exception e) {
        }
    }

    private void onShareAppClick(View view) {
        shareApp();
    }

    private void showShareHint() {
        // Shown after the email chooser starts, as a reminder to pick a mail app.
        Toast.makeText(getContext(), "Choose email application to share data.", Toast.LENGTH_LONG).show();
    }

    public void requestExport() {
        // Runs exportBackupFile on the background executor, because that method writes a file.
        viewModel.getExecutors().background().execute(this::exportBackupFile);
    }

    private void exportBackupFile() {
        try {
            // The steps run in order: permission check, file creation, file lookup, then the email
            // intent. Each failure path ends with one showError call and a return.
            if (!PermissionHelper.isGranted(
                    mainActivity(), PermissionHelper.PERMISSION)) {

                // The dialog has to be shown on the main thread, so it is posted there and this
                // background run stops.
                viewModel.getExecutors().mainThread().execute(this::requestExportCalendarPermission);

                return;
            }

            // The boolean result decides success; the message callback goes to onFileSaved, which
            // ignores it.
            if (BackupManager.createBackupFile(getContext(), (result) -> onFileSaved((String) result))) {
                File file = BackupManager.getBackupFile(getContext());
                if (file == null) {
                    showError(new Throwable("Error: Not able to find file."));
                    return;
                }

                if (file.exists()) {

                    // FileProvider needs an authority that matches a provider declared for the
                    // app; here that is the package name plus ".provider". The resulting content
                    // URI lets another app read the file without direct file access.
                    Uri uri = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", file);

                    Intent email = new Intent(Intent.ACTION_SEND);

                    // message/rfc822 narrows the chooser towards email apps; the recipient address
                    // comes from a string resource.
                    email.setType("message/rfc822");
                    email.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(2131951893)});
                    email.putExtra(Intent.EXTRA_SUBJECT, "Regarding Scheduleify app - data file");

                    email.putExtra(Intent.EXTRA_STREAM, uri);

                    // Grants the receiving app read access to the content URI attached as the
                    // stream.
                    email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    startActivity(Intent.createChooser(email, "Regarding Scheduleify app - data file"));

                    viewModel.getExecutors().mainThread().execute(this::showShareHint);

                    return;
                }

                // Reached when a file object was returned but the file is not present on disk.
                showError(new Throwable("Error: Not able to find file1."));
                return;
            }
            showError(new Throwable("Backup file creation failed!"));
        } catch (Exception e) {
            // Any exception from the steps above, including from FileProvider, ends in the error
            // dialog.
            showError(e);
        }
    }

    private void onCalendarSettingsClick(View view) {
        // && evaluates left to right, so the calendar permission is requested only after the
        // access check passes, and the dialog opens only when requestIfNeeded also returns true.
        if (AppActions.checkAccess(this, false)
                && PermissionHelper.requestIfNeeded(getActivity(), PermissionHelper.CALENDAR_SYNC)) {
            showDialog(
                    DialogFactory.createDialog(
                            2131952131,
                            buildCalendarItems()),
                    2130772028,
                    2130772029);
        }
    }

    private void onStatisticsClick(View view) {
        // Statistics dialog; the row that opens it exists only for admin users.
        showDialog(
                DialogFactory.createDialog(
                        2131952739,
                        buildStatisticsItems()),
                2130772027,
                2130772030);
    }

    private void onLicensesClick(View view) {
        openLicenses();
    }

    private void onProductivityAlertsClick(View view) {
        // Without access, nothing opens.
        if (!AppActions.checkAccess(this, false)) {
            return;
        }

        // Unlike the other dialogs, this one carries a message line above its rows.
        showDialog(
                DialogFactory.createDialogWithMessage(
                        2131952794,
                        2131952395,
                        buildProductivityAlertItems()),
                2130772028,
                2130772029);
    }

    private void onNotificationsClick(View view) {
        showDialog(
                DialogFactory.createDialog(
                        2131952780,
                        buildNotificationItems()
                ),
                2130772028,
                2130772029);
    }

    private void onFeedbackClick(View view) {
        showDialog(
                DialogFactory.createDialog(2131952700, getFeedbackItems()),
                2130772028,
                2130772029);
    }

    private void onThemeClick(View view) {
        // The result of the access check is not used, and no dialog opens from this row.
        AppActions.checkAccess(this, false);
    }

    private void onLinkInfoClick(View view) {
        IntentHelper.openUrl(getContext(),
                getString(2131951650));
    }

    private List getFeedbackItems() {
        // Feedback dialog rows: a link, an info page, the changelog, the store page and the
        // feedback form. Then come a header with four link rows, a header with privacy and terms,
        // and a final header with licenses and the version row.
        ArrayList items = new ArrayList();

        items.add(new ActionItem(
                getContext(),
                2131952700,
                2131952136,
                2131231644,
                this::onLinkInfoClick
        ));

        items.add(new ActionItem(
                getContext(),
                2131952494,
                2131952493,
                2131230913,
                this::onOpenInfoPageTwo));

        items.add(new ActionItem(
                getContext(),
                2131952408,
                2131952409,
                2131231616,
                this::showChangeLog));

        items.add(new ActionItem(
                getContext(),
                2131952789,
                2131951888,
                2131230915,
                this::onOpenPlayStoreClick));

        items.add(new ActionItem(
                getContext(),
                2131951760,
                2131951759,
                2131231567,
                this::openFeedbackForm));

        items.add(new HeaderItem(2131952764));

        items.add(new ActionItem(
                getContext(),
                2131952667,
                2131952355,
                2131231701,
                this::onOpenFacebookClick));

        items.add(new ActionItem(
                getContext(),
                2131952148,
                2131952352,
                2131231195,
                this::onOpenTwitterClick));

        items.add(new ActionItem(
                getContext(),
                2131951978,
                2131952353,
                2131231330,
                this::onOpenGoogleClick));

        items.add(new ActionItem(
                getContext(),
                2131951979,
                2131952354,
                2131231674,
                this::onOpenTwitterTwo));

        items.add(new HeaderItem(2131952391));

        items.add(new ActionItem(
                getContext(),
                2131952784,
                2131952783,
                2131231194,
                this::onOpenPrivacyPolicyClick));

        items.add(new ActionItem(
                getContext(),
                2131952578,
                2131952577,
                2131231644,
                this::onOpenTermsOfServiceClick));

        items.add(new HeaderItem(2131952788));

        items.add(new ActionItem(
                getContext(),
                2131952786,
                2131952785,
                2131231018,
                this::onLicensesClick
        ));

        // The version text is fixed in code and passed both as the row value and to the tap
        // handler, which copies it to the clipboard.
        items.add(new ActionItem(
                getContext(),
                getString(2131952714),
                "3.232.489.5-scheduleify(974)",
                2131231030,
                view -> onVersionClick("3.232.489.5-scheduleify(974)", view)
        ));

        return items;
    }

    private void onVersionClick(String version, View view) {
        // The clipboard entry is labelled with the same string as the row title.
        AppActions.copyToClipboard(
                getContext(),
                getString(2131952714),
                version
        );
    }

    private void showChangeLog(View view) {
        // Opens the changelog using the activity's support fragment manager and the main
        // activity's base context.
        new ChangeLogDialog(getActivity().getSupportFragmentManager(),
                mainActivity().getBaseContext()).show();
    }

    private void openFeedbackForm(View view) {
        // Opens the feedback form screen through navigateTo.
        navigateTo(FeedbackScreen.create());
    }

    private void onCreateBackupFileClick(View view) {
        // Goes through the permission check in createBackupFile, so without permission no file is
        // written on this tap.
        createBackupFile();
    }

    private void onOpenFacebookClick(View view) {
        // This handler and the following link handlers each open a URL from a string resource
        // through IntentHelper; they differ only in the resource used.
        IntentHelper.openUrl(getContext(),
                getString(2131952495));
    }

    private void onOpenTwitterClick(View view) {
        IntentHelper.openUrl(getContext(),
                getString(2131951965));
    }

    private void onOpenGoogleClick(View view) {
        IntentHelper.openUrl(getContext(),
                getString(2131952127));
    }

    private void onOpenTwitterTwo(View view) {
        IntentHelper.openUrl(getContext(),
                getString(2131952637));
    }

    private void onOpenPrivacyPolicyClick(View view) {
        IntentHelper.openUrl(getContext(),
                getString(2131951704));
    }

    private void onOpenTermsOfServiceClick(View view) {
        IntentHelper.openUrl(getContext(),
                getString(2131951707));
    }

    private void onOpenInfoScreen(View view) {
        navigateTo(InfoScreens.create());
    }

    private void onOpenInfoPageTwo(View view) {
        navigateTo(SocialSearchFragment.newInstance(
                getString(2131951733)));
    }

    private void onOpenPlayStoreClick(View view) {
        IntentHelper.openUrl(getContext(),
                getString(2131952373));
    }

    private void onSupportUsClick(View view) {
        // Opens the screen that ScreenFactory builds from the arguments 2 and an empty string.
        navigateTo(ScreenFactory.create(2, ""));
    }

    /**
     * Single-method callback used by observeSetting; the handlers below are passed in as method
     * references and receive each emitted value uncast.
     */
    private interface ValueCallback {
        void onResult(Object response);
    }

    private void runDatabaseTest() {
        // Runs after account deletion, on the background executor; the result and any error are
        // written to the log under the databaseTest tag.
        SupportActions.testDatabase(
                response -> logDatabaseResult(response),
                exceptionThrowed -> logDatabaseError(exceptionThrowed),
                viewModel.getDataManager()
        );
    }

    private static void logDatabaseResult(Object response) {
        // Calling toString on the response throws NullPointerException if the callback delivers
        // null.
        Logger.forTag("databaseTest").log(response.toString());
    }

    private static void logDatabaseError(Exception exceptionThrowed) {
        Logger.forTag("databaseTest").log(exceptionThrowed.getMessage());
    }

    // Returns true the first time a key is observed, so the initial value is not dispatched.
    private boolean observedFirst(String key) {
        // Only the presence of a key matters here; the stored false is never read. When
        // observedKeys is null every call returns true, so no change is ever dispatched. Because
        // onDestroyView clears the map, the first emission per key to a new view is swallowed
        // again.
        if (observedKeys == null || !observedKeys.containsKey(key)) {
            if (observedKeys != null) {
                observedKeys.put(key, false);
            }

            return true;
        }

        return false;
    }

    /////////// SETTINGS LOGIC ///////////

    private void updatePersistentNotification(Object updatedValue) {
        // The observer for PERSISTENT_NOTIFICATION uses Boolean.TRUE as its default, so the value
        // arrives as a Boolean and is cast.
        updateKeepAlive((Boolean) updatedValue);
    }

    private void updateKeepAlive(Boolean isActive) {
        if (isActive) {
            // Static handle to the running service; when it is null, nothing is refreshed here.
            KeepAliveService service = KeepAliveService.instance;
            if (service != null) {
                service.refreshNotificationFor(null);
            }
        } else {
            // Switching off cancels the notification by its fixed id; this method does not stop
            // the service itself.
            NotificationHelper.cancelNotification(getContext(), KeepAliveService.PERSISTENT_NOTIFICATION_ID);
        }
    }

    private void onLanguageChanged(Object updatedValue) {
        // Every new language value restarts the app; the value itself is not inspected here.
        AppActions.restartApp(mainActivity());
    }

    private void applyDarkMode(Object updatedValue) {
        // The Integer cast matches the default of 0 used when observing DARK_MODE.
        final Integer darkMode = (Integer) updatedValue;
        DarkModeHelper.apply(darkMode);
        Toast.makeText(getContext(), "Dark mode changed.", Toast.LENGTH_SHORT).show();
    }

    private void applyTheme(Object updatedValue) {
        final Integer themeMode = (Integer) updatedValue;

        // Any non-zero theme is applied and restarts the app. Theme 0 is applied only when
        // Android 12 (API 31) or later is running; otherwise the user only sees a toast.
        if (themeMode != 0) {
            // Applies the theme, confirms with a toast, then restarts; the API 31 branch below
            // runs the same three steps.
            ThemeHelper.setTheme(themeMode, requireActivity().getApplication());
            Toast.makeText(getContext(), "Theme changed", Toast.LENGTH_SHORT).show();
            AppActions.restartApp(mainActivity());
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                ThemeHelper.setTheme(themeMode, requireActivity().getApplication());
                Toast.makeText(getContext(), "Theme changed.", Toast.LENGTH_SHORT).show();
                AppActions.restartApp(mainActivity());
            } else {
                Toast.makeText(getContext(), "This feature is not supported by your Android OS.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void observeSettings() {
        try {
            // Each default's type selects the LiveData kind in observeSetting: 0 and 1 give
            // integer, 0L gives long and Boolean.TRUE gives boolean preferences. All registrations
            // sit in one try block, so an exception from any of them skips those after it and is
            // only printed.
            observeSetting(PreferenceData.AUTO_BACKUP_FREQUENCY.toString(), 0, this::onAutoTemplateChanged);
            observeSetting(PreferenceData.AUTO_BACKUP_TIME.toString(), 0L, this::onAutoBackupTimeChanged);
            observeSetting(PreferenceData.PERSISTENT_NOTIFICATION.toString(), Boolean.TRUE, this::updatePersistentNotification);
            observeSetting(PreferenceData.CURRENT_LANGUAGE.toString(), 0, this::onLanguageChanged);

            Logger.forTag("CalendarSyncAdapter").log("In SettingsFragment.setSettingsChangeListeners");

            PreferenceData calendarImport = PreferenceData.CALENDAR_IMPORT_ENABLED;
            // Calendar import is observed directly rather than through observeSetting, so its
            // first emission is not skipped. Instead, the value read here is captured once and
            // each emission is compared with it. For example, if the stored value is false, a
            // first emission of false gives no restart, while turning the switch on emits true and
            // restarts the app.
            boolean wasImportEnabled = (Boolean) calendarImport.getValue(getContext(), Boolean.FALSE);
            viewModel.getDataManager().observeBooleanPreference(calendarImport.toString(), Boolean.FALSE)
                    .observe(getViewLifecycleOwner(),
                            newValue -> onCalendarImportToggled(wasImportEnabled, (Boolean) newValue));

            observeSetting(PreferenceData.DARK_MODE.toString(), 0, this::applyDarkMode);
            observeSetting(PreferenceData.ACTIVE_USER_THEME.toString(), 1, this::applyTheme);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void observeSetting(String key, Object defaultValue, ValueCallback callback) {
        LiveData liveData = null;
        // The runtime type of defaultValue selects the observer method, and a literal 0 autoboxes
        // to Integer, so a long preference must be given 0L. If the default is none of the five
        // types, liveData stays null and the observe call throws NullPointerException.
        if (defaultValue instanceof String) {
            liveData = viewModel.getDataManager().observeStringPreference(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            liveData = viewModel.getDataManager().observeIntPreference(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            liveData = viewModel.getDataManager().observeLongPreference(key, (Long) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            liveData = viewModel.getDataManager().observeBooleanPreference(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            liveData = viewModel.getDataManager().observeFloatPreference(key, (Float) defaultValue);
        }

        // Bound to the view lifecycle owner, so updates arrive only while the view is at least
        // started, and the observer is removed together with the view.
        liveData.observe(getViewLifecycleOwner(), response -> notifyUnlessFirst(key, callback, response));
    }

    private void notifyUnlessFirst(String key, ValueCallback callback, Object data) {
        // The callback runs only for emissions after the first one seen for this key. Registering
        // an observer therefore never triggers a restart or a toast by itself.
        if (!observedFirst(key))
            callback.onResult(data);
    }

    private void setAdapterItems() {
        // A new adapter is created on each call, but it wraps the cached items list, so the rows
        // built for an earlier view are shown again.
        binding.recyclerView.setAdapter(
                new SettingsAdapter(items)
        );
    }

    private void showToastMessage(String msg) {
        // Shows a short toast through AppUtils, with the activity as context.
        AppUtils.showToast(getActivity(), msg, Toast.LENGTH_SHORT);
    }

    //////////// INTERACTION LOGIC ////////////

    private void onCloseClick(View view) {
        // Leaves the screen through closeScreen.
        closeScreen();
    }

    private void onCalendarImportToggled(boolean oldValue, Boolean newValue) {
        Logger.forTag("CalendarSyncAdapter").log("CALENDAR_IMPORT_ENABLED new : " + newValue);

        Logger.forTag("CalendarSyncAdapter").log("CALENDAR_IMPORT_ENABLED old : " + oldValue);

        // Comparing the primitive oldValue with the Boolean newValue unboxes newValue, so a null
        // emission would throw NullPointerException instead of comparing.
        if (oldValue != newValue) {
            AppActions.restartApp(mainActivity());
        }
    }

    /////////// STATISTIC LOGIC ///////////

    private long getFixedStartTime() {
        // Starts from the current date and time, replaces the day, month and year, and passes the
        // result to TimeUtils.startOfDay. Day 8 exists in every month, so no field rolls over,
        // whatever the current date is.
        Calendar calendar = Calendar.getInstance();
        calendar.set(
                Calendar.DAY_OF_MONTH, 8);
        calendar.set(
                Calendar.MONTH, Calendar.SEPTEMBER);
        calendar.set(
                Calendar.YEAR, 2020);

        return TimeUtils.startOfDay(calendar);
    }

    /////////// BACKUP LOGIC ///////////

    private String formatLastBackupTime(PreferenceData lastBackupKey, Integer stringRes) {
        // The cast to long unboxes a Long, so a stored value of another type throws
        // ClassCastException. The default of 0L matches the never-backed-up check below.
        long lastBackup = (long) lastBackupKey.getValue(
                getContext(), 0L);

        // Never backed up
        if (lastBackup == 0)
            return getString(stringRes, getString(2131952774));

        // The stored milliseconds are shown as day, short month and year, followed by a 12-hour
        // time with seconds and an AM/PM marker, inserted into the string resource given as
        // stringRes.
        return getString(stringRes, DateFormatter.format(
                new Date(lastBackup), "dd MMM, yyyy - hh:mm:ss aa"));
    }

    private void onAutoTemplateChanged(Object newValue) {
        // Forwards the new frequency; the Integer cast matches the default of 0 used when
        // observing AUTO_BACKUP_FREQUENCY.
        viewModel.setBackupFrequency((Integer) newValue);
    }

    private void onDeleteAccountSucceeded(Object data) {
        // The UI steps are posted to the main thread rather than run on whatever thread the
        // deleteAccount callback uses; the database test goes to the background executor.
        viewModel.getExecutors().mainThread().execute(this::onAccountDeleted);
        viewModel.getExecutors().background().execute(this::runDatabaseTest);
    }

    private void onAccountDeleted() {
        // User data is cleared and the loading indicator hidden before the toast and restart.
        AppActions.clearUserData(mainActivity());
        mainActivity().hideLoading();
        Toast.makeText(getContext(), "Account deleted!", Toast.LENGTH_LONG).show();
        AppActions.restartApp(mainActivity());
    }

    private void onAutoBackupTimeChanged(Object newValue) {
        // The Long cast matches the default of 0L used when observing AUTO_BACKUP_TIME.
        viewModel.setBackupTime((Long) newValue);
    }

    /////////// CLEAR DATA LOGIC ///////////

    private void onClearDataClick(View view) {
        showClearDataDialog();
    }

    private void showClearDataDialog() {
        // Confirmation dialog; onClearDataConfirmed does nothing when the answer is no.
        DialogUtils.showAlert(
                getActivity(),
                2131952737,
                2131951869,
                2131951868,
                2131952723,
                2131230883,
                confirmed -> onClearDataConfirmed(confirmed));
    }

    private void onClearDataConfirmed(Boolean confirmed) {
        // Both deletions start together and neither waits for the other. Only deleteAccount's
        // outcome drives the UI: success leads to onDeleteAccountSucceeded and failure to
        // onDeleteAccountFailed, and both paths hide the loading indicator shown here. The
        // deleteData results go only to logSuccess and logFailure.
        if (confirmed) {
            mainActivity().showLoading();

            AppInfo.deleteData((result) -> logSuccess(result), (e) -> logFailure(e));
            AppInfo.deleteAccount((result) -> onDeleteAccountSucceeded(result), (e) -> onDeleteAccountFailed(e));
        }
    }

    private void openLicenses() {
        // Opens the open-source licence list from the Google Play services oss-licenses library.
        Intent intent = new Intent(mainActivity(), OssLicensesMenuActivity.class);
        startActivity(intent);
    }

    //////////// GOOGLE CALENDAR SYNC ///////////

    private void onSyncOptionsClick(View view) {
        // The sync dialog offers a local backup file and the support screen.
        showDialog(DialogFactory.createDialog(
                2131952152,
                buildSyncItems()
        ), 2130772028, 2130772029);
    }

    private void handleCalendarList(List calendarList, Map data) {
        // The success branch requires both the display-name key and the ids key; only the names
        // are copied into the list the picker holds. An empty name list shows a toast.
        if (data.containsKey("googleCalendarDisplayName")
                && data.containsKey(calendarClient.calendarIdsKey)) {

            calendarList.addAll((List) data.get("googleCalendarDisplayName"));

            if (calendarList.size() <= 0) {
                Toast.makeText(getContext(), getString(2131952312), Toast.LENGTH_LONG).show();
            }
        } else if (data.containsKey(calendarClient.calendarErrorKey)) {
            // Loading the calendars failed
            Toast.makeText(getContext(), getString(2131952550,
                    data.get(calendarClient.calendarErrorKey)), Toast.LENGTH_LONG).show();
        } else {
            // Reached when the map reports neither calendar names nor an error.
            Toast.makeText(getContext(), getString(2131952547), Toast.LENGTH_LONG).show();
        }
    }

    public void showError(Throwable error) {
        // Posting to the main thread lets background code such as exportBackupFile report errors.
        viewModel.getExecutors().mainThread().execute(() ->
                showErrorDialog(error));
    }

    private void showErrorDialog(Throwable error) {
        // Shows "Error" as the title, the throwable's message as the body, a positive label from
        // resources and an empty second label; the answer goes to onAcknowledged, which ignores
        // it.
        DialogUtils.showAlert(
                mainActivity(),
                "Error",
                error.getMessage(),
                getString(2131952782),
                "",
                2131230991,
                confirmed -> onAcknowledged((Boolean) confirmed));
    }
}
