/*
 * Shows the schedule as a paged RecyclerView list under a horizontal date strip, and turns taps,
 * swipes, drags and menu picks into calls on the injected ScheduleActionHandler. Most user flows
 * follow one pattern. Choice lists are built on the view model's background executor and shown as
 * dialogs on the main thread. Each async scheduler call then returns a ScheduleActionResult whose
 * code decides between a snackbar and an error dialog, and both are posted back to the main
 * thread. The list reloads through adapter.refresh(), which is driven by the SELECTED_DATE
 * preference in updateSelectedDate, by debounced date-range changes and by RefreshCallback.
 * onViewCreated must fetch the binding before any setup method runs, because every setup step
 * reads it.
 */
package app.calendar.ui;

import app.items.ItemListFragment;

import app.instance.InstanceDetailsFragment;

import app.utils.UiUtils;
import app.utils.GestureWalkThrough;
import app.utils.CommonUtils;
import utils.TimeUtils;
import utils.DateFormatter;

import androidx.paging.PagingData;
import androidx.paging.PagingDataAdapter;

import app.databinding.FragmentCalendarBinding;

import app.callbacks.ChoiceCallback;
import app.callbacks.RefreshCallback;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import asd.myschedule.data.model.db.TaskSetting;
import asd.myschedule.data.model.db.newdb.Instance;
import asd.myschedule.data.model.others.ScheduleActionResult;
import asd.myschedule.data.model.others.calendar.CalenderItem;
import asd.myschedule.ui.common.preferences.data.PreferenceData;

import app.scheduler.Debouncer;
import app.scheduler.ExternalEvents;
import app.scheduler.ScheduleActionHandler;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import devs.mulham.horizontalcalendar.HorizontalCalendar;

import app.di.FragmentComponent;

import app.base.BaseFragment;

import app.decoration.SpacingItemDecoration;
import app.dialogs.DialogUtils;
import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener;
import logging.Logger;
import app.options.OptionsFragment;
import com.annimon.stream.Stream;
import app.swipe.SwipeActionListener;
import app.swipe.SwipeActions;
import app.swipe.SwipeViewHolder;
import app.tasksetting.TaskSettingEditFragment;
import app.widget.AppBarStateListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import com.annimon.stream.function.Predicate;

/**
 * Registers itself as the adapter's item-click listener in onCreate and joins the base fragment's
 * refresh callbacks in onViewCreated, so outside code can reload the list through onRefresh.
 */
public class CalendarFragment extends BaseFragment<FragmentCalendarBinding, CalendarViewModel> implements CalendarAdapter.Listener,
        RefreshCallback {
    /**
     * Passed as the callback of an informational alert; the answer is ignored because the alert
     * offers nothing to act on.
     */
    private static void acknowledgeResult(Boolean idx) {
    }

    /**
     * Forwards a fixed choice of 0 only when the alert was confirmed. A declined alert makes no
     * call, so the pending action such as a delete is dropped.
     */
    private static void invokeIfConfirmed(ChoiceCallback callback, Boolean idx) {
        if (idx) {
            // Index 0 is the same value a single-choice recurrence dialog passes for its first
            // option, so non-recurring items reach the callback as though the first option had
            // been picked.
            callback.onChoice(0);
        }
    }

    /**
     * Answer of the break-info alert is ignored; the alert only informs.
     */
    private static void acknowledgeDialog(Boolean idx) {
    }

    /**
     * Answer of the error alert is ignored; it only has a dismiss button.
     */
    private static void acknowledgeChoice(Boolean idx) {
    }

    /**
     * Builds the fragment with an empty argument bundle and logs the class name to Crashlytics, so
     * crash reports show that this screen was opened.
     */
    public static CalendarFragment newInstance() {
        Bundle args = new Bundle();
        CalendarFragment fragment = new CalendarFragment();
        fragment.setArguments(args);
        FirebaseCrashlytics.getInstance().log(CalendarFragment.class.getSimpleName());
        return fragment;
    }

    /**
     * Pattern for the header in multi-day mode. The scroll listener also compares dates with it,
     * so items that format to the same text count as one month.
     */
    private final String monthYearFormat = "MMM yyyy";
    /**
     * Pattern for the header when the one-day view preference is on.
     */
    private final String dayMonthYearFormat = "dd MMM, yy";
    /**
     * Set from getBinding() in onViewCreated and null before that, which is why onResume checks
     * it.
     */
    FragmentCalendarBinding binding;
    @Inject
    CalendarAdapter adapter;
    @Inject
    ScheduleActionHandler scheduler;
    /**
     * Mirrors the app bar's expanded state. The offset listener writes it, and onExpandToggle
     * reads it to choose the icon rotation and the next state.
     */
    private boolean appBarExpanded = false;
    /**
     * Starts at the moment the fragment is constructed. The date strip overwrites it on each
     * selection, and setupHorizontalCalendar reads it as the default selected day.
     */
    private Date selectedDate = new Date();
    private HorizontalCalendar horizontalCalendar;
    /**
     * Only the COLLAPSED and EXPANDED states change anything; intermediate states leave the icon
     * and the flag as they are. The icon sits at 0 degrees when collapsed and at 180 degrees when
     * expanded, the same angles onExpandToggle uses.
     */
    private AppBarStateListener appBarOffsetListener = new AppBarStateListener() {
        @Override
        public void onStateChanged(AppBarLayout appBarLayout, AppBarStateListener.State state) {
            ImageView iconExpand = binding.iconExpand;
            if (state.name().compareTo(AppBarStateListener.State.COLLAPSED.name()) == 0) {
                ViewCompat.animate(iconExpand).rotation(0f).start();
                CalendarFragment.this.appBarExpanded = false;
            } else if (state.name().compareTo(AppBarStateListener.State.EXPANDED.name()) == 0) {
                ViewCompat.animate(iconExpand).rotation(180f).start();
                CalendarFragment.this.appBarExpanded = true;
            }
        }
    };

    /**
     * The preference write runs on the background executor, keeping storage access off the main
     * thread.
     */
    private void scheduleRescheduleMark() {
        ((CalendarViewModel)this.viewModel).getExecutors().background().execute(this::markRescheduleRequired);
    }

    /**
     * Code 12 hides the keyboard, plays the completion display only if ob now reads as complete,
     * and shows a label chosen by getCompletionLabel. Code 13 shows an error dialog whose message
     * is the result's data cast to String. Any other code shows nothing.
     */
    private void applyCompleteResult(ScheduleActionResult ir, Instance ob) {
        if (ir.getResultCode() == 12) {
            boolean completed = ob.getComplete();
            if (this.getView() != null) {
                CommonUtils.hideKeyboard(this.getView());
            }
            if (completed) {
                CommonUtils.showCompletion(this.mainActivity());
            }
            this.showSnackbar(this.getCompletionLabel(completed, ob));
        } else if (ir.getResultCode() == 13) {
            this.showErrorDialog(this.getString(2131952547), (String)ir.getData(), 2131230945);
        }
    }

    /**
     * The scheduler's callback thread is not guaranteed, so applying the result is posted to the
     * main thread, where it touches views and dialogs.
     */
    private void handleToggleResult(Instance ob, ScheduleActionResult ir) {
        ((CalendarViewModel)this.viewModel).getExecutors().mainThread().execute(() -> applyCompleteResult(ir, ob));
    }

    /**
     * Makes the paging adapter reload from its source. Debounced data changes, task-setting
     * updates and the menu flow all reload through here or through the adapter directly.
     */
    private void refreshAdapter() {
        this.adapter.refresh();
    }

    private void extendInstance(Instance ob, Map<String, Long> map, List<String> list, Integer i) {
        // The chosen label is looked up in the map to get the duration in milliseconds for
        // resizeInstanceAsync.
        scheduler.resizeInstanceAsync(ob, map.get(list.get(i)), ir -> this.onExtendResult(list, i, ir));
    }

    /**
     * i is the option index from the recurrence dialog, or 0 for a non-recurring item, and is
     * passed unchanged as the scope of the delete.
     */
    private void deleteInstance(Instance ob, Integer i) {
        scheduler.deleteInstanceOrSeriesAsync(ob, i, ir -> this.onDeleteResult(ir));
    }

    /**
     * Used as the result callback of moveInstance. Code 2 shows a success snackbar. Codes 41, 5,
     * 4, 42, 43, 44, 45 and 46 each map to one fixed message string, and code 3 shows the result's
     * own data as the message. Every other code is silent.
     */
    public void onMoveResult(ScheduleActionResult ir) {
        if (ir.getResultCode() == 2) {
            this.showSnackbar(this.getString(2131952128));
        } else if (ir.getResultCode() == 41) {
            this.showErrorDialog("", this.getString(2131952656), 2131230945);
        } else if (ir.getResultCode() == 5) {
            this.showErrorDialog("", this.getString(2131952657), 2131230945);
        } else if (ir.getResultCode() == 4) {
            this.showErrorDialog("", this.getString(2131952661), 2131230945);
        } else if (ir.getResultCode() == 42) {
            this.showErrorDialog("", this.getString(2131952662), 2131230945);
        } else if (ir.getResultCode() == 43) {
            this.showErrorDialog("", this.getString(2131952654), 2131230945);
        } else if (ir.getResultCode() == 44) {
            this.showErrorDialog("", this.getString(2131952660), 2131230945);
        } else if (ir.getResultCode() == 45) {
            this.showErrorDialog("", this.getString(2131952658), 2131230945);
        } else if (ir.getResultCode() == 46) {
            this.showErrorDialog("", this.getString(2131952659), 2131230945);
        } else if (ir.getResultCode() == 3) {
            this.showErrorDialog("", (String) ir.getData(), 2131230945);
        }
    }

    /**
     * The 50 ms delay on the background executor gives a fresh submit time to reach the adapter
     * before the snapshot is searched; the scroll itself is posted back to the main thread.
     */
    private void scheduleScrollToNow() {
        ((CalendarViewModel)this.viewModel).getExecutors().background().postDelayed(this::scrollToOngoingIndicator, 50L, TimeUnit.MILLISECONDS);
    }

    /**
     * Two clones are made so the scheduler receives both the edited copy and an untouched copy of
     * the original. Start and end are each passed through TimeUtils.alignTime together with their
     * own picked value. The edit is flagged as manually modified, and recurrence choice 0 is
     * passed.
     */
    private void moveInstance(Instance ob, Long l1, Long l2) {
        Instance updated = ob.clone();
        Instance original = ob.clone();
        updated.setStartTime(new Date(TimeUtils.alignTime(original.getStartTime().getTime(), l1)));
        updated.setEndTime(new Date(TimeUtils.alignTime(original.getEndTime().getTime(), l2)));
        updated.setManuallyModified(true);
        scheduler.updateInstanceSeriesAsync(updated, original, 0, this::onMoveResult);
    }

    /**
     * For a reminder, start and end are both set to the single picked time and no second
     * picker is shown.
     */
    private void adjustInstanceTime(boolean reminder, Instance ob, Long millis) {
        // For tasks and events, the end picker is preset so the original duration is kept. For
        // example, an item lasting one hour (3,600,000 ms) with a picked start of 14:30 opens the
        // end picker at 15:30.
        if (!reminder) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(millis + ob.getEndTime().getTime() - ob.getStartTime().getTime());
            DialogUtils.showTimePicker(this, 2131951935, cal.get(Calendar.MINUTE), cal.get(Calendar.HOUR_OF_DAY), endMillis -> this.moveInstanceWithOffsets(ob, millis, endMillis));
        } else this.moveInstance(ob, millis, millis);
    }

    /**
     * Code 0 counts as success, and the snackbar names the setting at tasks[selected]. Any other
     * code shows a toast that includes the result's data.
     */
    private void onTaskSettingUpdated(ScheduleActionResult ir, List<TaskSetting> tasks, Integer selected) {
        if (ir.getResultCode() == 0) {
            Snackbar snackbar = Snackbar.make(
                    this.binding.getRoot().getRootView(), this.getString(2131952484, tasks.get(selected).getName()),
                    Snackbar.LENGTH_LONG
            );
            snackbar.setAnchorView(this.binding.getRoot().getRootView().findViewById(2131361912));
            snackbar.show();
            // A setting change leaves the instances alone, so the day's list is reloaded here.
            this.refreshAdapter();
        } else {
            Toast
                    .makeText(this.getContext(), this.getString(2131952550, ir.getData()), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Any exception from the scroll is printed and swallowed, so an index that is out of range no
     * longer crashes the screen.
     */
    private void scrollToIndex(int index) {
        try {
            this.binding.recyclerView.smoothScrollToPosition(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 9 shows a success snackbar and code 10 an error dialog with the result's data. Other
     * codes show nothing.
     */
    private void onDeleteResult(ScheduleActionResult ir) {
        if (ir.getResultCode() == 9) {
            this.showSnackbar(this.getString(2131952238));
        } else if (ir.getResultCode() == 10) {
            this.showErrorDialog(this.getString(2131952547), (String) ir.getData(), 2131231664);
        }
    }

    /**
     * Does nothing once the fragment has no context. Otherwise it posts to the main thread,
     * because callers include scheduler callbacks that may run elsewhere.
     */
    private void showErrorDialog(String title, String message, int iconRes) {
        if (this.getContext() != null) {
            ((CalendarViewModel)this.viewModel).getExecutors()
                    .mainThread()
                    .execute(() -> showErrorDialogDelayed(title, message, iconRes));
        }
    }

    /**
     * For today, the list jumps to the ongoing indicator instead of the first item of the day. Any
     * other date is searched by start day after the same 50 ms delay.
     */
    private void scrollToDate(Date d) {
        if (TimeUtils.isSameDay(d, new Date())) scheduleScrollToNow();
        else ((CalendarViewModel)this.viewModel).getExecutors().background().postDelayed(() -> scrollToDateItem(d), 50L, TimeUnit.MILLISECONDS);
    }

    private void moveInstanceWithOffsets(Instance ob, Long l1, Long l2) {
        this.moveInstance(ob, l1, l2);
    }

    /**
     * -1 means no option is preselected. The reminder flag only changes the dialog title.
     */
    private void showPostponeDurationDialog(boolean reminder, CharSequence[] items, Instance ob, Map<String, Long> map, List<String> list) {
        DialogUtils.showSingleChoice(
                this,
                reminder ? 2131952802 : 2131952742,
                items,
                -1,
                index -> this.postponeInstance(ob, map, list, (Integer) index)
        );
    }

    /**
     * Handles extend results: 14 shows a snackbar with the chosen label, 15 an error dialog.
     * Other codes show nothing.
     */
    private void onExtendResult(List<String> labels, Integer selected, ScheduleActionResult ir) {
        if (ir.getResultCode() == 14) {
            this.showSnackbar(this.getString(2131951959, labels.get(selected)));
        } else if (ir.getResultCode() == 15) {
            this.showErrorDialog(this.getString(2131952547), (String) ir.getData(), 2131230945);
        }
    }

    /**
     * Same guard and main-thread hop as showErrorDialog, so it can be called from any thread while
     * the fragment is attached.
     */
    private void showSnackbar(String message) {
        if (this.getContext() != null) {
            ((CalendarViewModel)this.viewModel).getExecutors()
                    .mainThread()
                    .execute(() -> showSnackbarMessage(message));
        }
    }

    /**
     * Jumps without animation. Used for the ongoing indicator, where a long smooth scroll would be
     * slow.
     */
    private void scrollToPosition(int index) {
        try {
            this.binding.recyclerView.scrollToPosition(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void postponeInstance(Instance ob, Map<String, Long> map, List<String> list, Integer i) {
        // Same lookup as extendInstance, but the duration goes to moveInstanceAsync and the result
        // is reported through onPostponeResult.
        scheduler.moveInstanceAsync(ob, map.get(list.get(i)), ir -> onPostponeResult(map, list, i, ir));
    }

    /**
     * Runs on a background thread and searches the current snapshot for the first item whose
     * instance starts on the given day. A match is scrolled to on the main thread. With no match,
     * only a log line is written. Any exception during the search is printed and swallowed.
     */
    private void scrollToDateItem(Date date) {
        try {
            List<CalenderItem> items = this.adapter.snapshot().getItems();
            final CalenderItem requiredItem = items
                    .stream()
                    .filter(calenderItem -> TimeUtils
                            .isSameDay(date, calenderItem.getInstance().getStartTime()))
                    .findFirst()
                    .orElse(null);
            if (requiredItem != null) {
                int index = items.indexOf(requiredItem);
                if (index > -1)
                    ((CalendarViewModel)this.viewModel)
                            .getExecutors()
                            .mainThread()
                            .execute(() -> scrollToIndex(index));
            } else Logger.forTag("scrollTo").log("scrollTo: else");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Preselects the row whose name equals the item's title. If no name matches, indexOf gives -1
     * and no row is preselected.
     */
    private void showTaskSettingChooser(CharSequence[] items, List<String> list, CalenderItem calendarItem, List<TaskSetting> tasks) {
        DialogUtils.showSingleChoice(
                this,
                2131952513,
                items,
                list.indexOf(calendarItem.getTitle()),
                index -> this.onTaskSettingSelected(tasks, calendarItem, (Integer) index)
        );
    }

    /**
     * The snackbar is anchored to a view looked up from the root view, so it appears above that
     * view and not at the bottom edge.
     */
    private void showSnackbarMessage(String message) {
        Snackbar snackbar = Snackbar.make(
                this.binding.getRoot().getRootView(), message, Snackbar.LENGTH_LONG);
        snackbar.setAnchorView(this.binding.getRoot().getRootView().findViewById(2131361912));
        snackbar.show();
    }

    /**
     * Builds the sheet only while the fragment is visible. It fills in the setting's name, icon,
     * background colour, the item's date and the setting's day start and end times. Two buttons
     * lead to the editor or to the setting picker. Any failure while building, such as
     * Color.parseColor rejecting the stored colour string, is printed and no sheet is shown.
     */
    private void showItemDetailsSheet(CalenderItem ci, TaskSetting ts) {
        try {
            if (this.isVisible()) {
                BottomSheetDialog bState = new BottomSheetDialog(this.mainActivity());
                bState.setContentView(2131558589);
                bState.findViewById(2131361999).setOnClickListener(this::showTaskSettingInfo);
                MaterialButton actionBtn = bState.findViewById(2131361946);
                UiUtils.setIcon(ts.getIcon(), actionBtn, this.getResources().obtainTypedArray(2130903057));
                actionBtn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(ts.getBackgroundColor())));
                TextView heading = bState.findViewById(2131362666);
                heading.setText(ts.getName());
                TextView date = bState.findViewById(2131362655);
                date.setText(getString(2131952486, DateFormatter.format(ci.getInstance().getStartTime(), "dd MMM, yyyy")));
                TextView dayStart = bState.findViewById(2131362682);
                dayStart.setText(DateFormatter.formatTime(getContext(), ts.getDayStartTime()));
                TextView dayEnd = bState.findViewById(2131362659);
                dayEnd.setText(DateFormatter.formatTime(getContext(), ts.getDayEndTime()));
                bState.findViewById(2131361942).setOnClickListener(view -> this.openTaskSettingEditor(bState, ts, view));
                bState.findViewById(2131361935).setOnClickListener(view -> this.onChangeTaskSettingClicked(bState, ci, view));
                bState.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Explains task settings in an alert with a single button; the answer is ignored.
     */
    private void showTaskSettingInfo(View v) {
        DialogUtils.showAlert(mainActivity(), getString(2131952483),
                getString(2131952485),
                getString(2131952727),
                "",
                2131231262,
                confirmed -> acknowledgeResult(confirmed));
    }

    /**
     * The result arrives through handleToggleResult, which moves it to the main thread before
     * applyCompleteResult reads it.
     */
    private void toggleInstanceComplete(Instance ob) {
        scheduler.toggleCompleteAsync(ob, ir -> handleToggleResult(ob, ir));
    }

    /**
     * The label depends on both the instance type and the new completion state. Types other than
     * Task, Event and Reminder get an empty string, which still produces a snackbar with no text.
     */
    private String getCompletionLabel(boolean completed, Instance ob) {
        if ("Task".equals(ob.getType())) return this.getString(completed ? 2131952565 : 2131952566);
        if ("Event".equals(ob.getType())) return this.getString(completed ? 2131951947 : 2131951948);
        if ("Reminder".equals(ob.getType())) return this.getString(completed ? 2131952414 : 2131952415);
        return "";
    }

    /**
     * Scrolls to the item just before the ongoing indicator, so one row above it stays in view. If
     * the indicator is at index 0, index - 1 is -1 and no scroll happens. If no indicator exists,
     * the user is told there is no ongoing item.
     */
    private void scrollToOngoingIndicator() {
        try {
            List<CalenderItem> items = this.adapter.snapshot().getItems();
            final CalenderItem requiredItem = items
                    .stream()
                    .filter(calenderItem -> "ONGOING_INDICATOR_ITEM".equals(calenderItem.getType()))
                    .findFirst()
                    .orElse(null);
            if (requiredItem != null) {
                int index = items.indexOf(requiredItem);
                if (index - 1 > -1)
                    ((CalendarViewModel)this.viewModel)
                            .getExecutors()
                            .mainThread()
                            .execute(() -> scrollToPosition(index - 1));
            } else CommonUtils.showNoOngoingItem(this.mainActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The chosen index is resolved against list, which holds the same labels as items, in
     * onInstanceOptionSelected.
     */
    private void showOptionsDialog(CharSequence[] items, List<String> list, Instance instance, boolean reminder) {
        DialogUtils.showSingleChoice(this,
                2131951929,
                items,
                -1,
                index -> this.onInstanceOptionSelected(list, instance, reminder, (Integer) index)
        );
    }

    /**
     * Configures the list and wires every listener that depends on the adapter or the binding. The
     * paged data and the date-range data are both observed with the view's lifecycle owner, so
     * they stop when the view is destroyed.
     */
    private void setupRecyclerView() {
        setupToolbar();
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(RecyclerView.VERTICAL);
        binding.recyclerView.setLayoutManager(llm);
        binding.recyclerView.setItemAnimator(new DefaultItemAnimator());
        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.addItemDecoration(new SpacingItemDecoration(
                        1,
                        UiUtils.toInt(this.getResources().getDimension(2131166035)),
                        UiUtils.toInt(this.getResources().getDimension(2131166035)),
                        UiUtils.toInt(this.getResources().getDimension(2131166032)),
                        UiUtils.toInt(this.getResources().getDimension(2131166032)),
                        true
                )
        );
        setupSwipeActions();
        setupMonthHeaderListener();
        ((CalendarViewModel)this.viewModel).getPagedItems().observe(this.getViewLifecycleOwner(), this::observeItems);
        // A new 2000 ms debouncer is created for each view, and every emission of the date-range
        // observer shares it.
        Debouncer debouncer = new Debouncer(2000L);
        ((CalendarViewModel)this.viewModel).getDataManager()
                .observeDateRange(new Date())
                .observe(this.getViewLifecycleOwner(), list -> scheduleAdapterRefresh(debouncer, list));
    }

    /**
     * A recurrence string of RRULE:FREQ=NONE marks a non-repeating item, which gets a confirmation
     * alert that maps a yes to choice 0. Repeating items have their option strings loaded on the
     * background executor, and the picked index is passed to the callback.
     */
    public void showRecurrenceDialog(ChoiceCallback callback, Instance instance) {
        if ("RRULE:FREQ=NONE".equals(instance.getRepeatRecurrenceString())) {
            DialogUtils.showAlert(this.mainActivity(),
                    "",
                    getString(CommonUtils.getNonRecurringMessage(instance.getType())),
                    getString(2131952736),
                    getString(2131952723),
                    2131231666,
                    confirmed -> invokeIfConfirmed(callback, confirmed)
            );
            return;
        }
        ((CalendarViewModel)this.viewModel).getExecutors().background().execute(() -> showRecurrenceOptions(instance, callback));
    }

    /**
     * Routes the delete through the recurrence choice, so the scheduler knows whether to remove
     * one occurrence or more.
     */
    private void showDeleteOptions(Instance instance) {
        this.showRecurrenceDialog(which -> this.deleteInstance(instance, (Integer) which), instance);
    }

    /**
     * The option labels are built off the main thread, and showInstanceOptions posts the dialog
     * back to the main thread itself.
     */
    private void showInstanceOptionsAsync(Instance instance) {
        ((CalendarViewModel)this.viewModel).getExecutors().background().execute(() -> this.showInstanceOptions(instance));
    }

    /**
     * No row is preselected, and the picked index is forwarded unchanged to the callback.
     */
    private void showSingleChoiceDialog(int titleRes, CharSequence[] choices, ChoiceCallback cb) {
        DialogUtils.showSingleChoice(this, titleRes, choices, -1, cb::onChoice);
    }

    /**
     * submitData is bound to the view's lifecycle, so collecting the paging stream stops when the
     * view is destroyed.
     */
    private void observeItems(PagingData<CalenderItem> pagingData) {
        this.adapter.submitData(this.getViewLifecycleOwner().getLifecycle(), pagingData);
    }

    // Refreshes are debounced so bursts of data changes trigger a single redraw
    private void scheduleAdapterRefresh(Debouncer debouncer, List<?> list) {
        debouncer.submit(this::refreshAdapter);
    }

    /**
     * Loading the duration options happens off the main thread; showExtendDurationChooser then
     * posts the dialog to the main thread.
     */
    private void chooseExtendDuration(Instance ob) {
        ((CalendarViewModel)this.viewModel)
                .getExecutors()
                .background()
                .execute(() -> this.showExtendDurationChooser(ob));
    }

    /**
     * Called about one second after resume to update the gesture walkthrough for the current
     * activity.
     */
    private void refreshGestureHint() {
        GestureWalkThrough.refresh(this.getActivity());
    }

    /**
     * An informational alert with no icon (0) and a single button; the answer is ignored.
     */
    private void showBreakDialog() {
        DialogUtils.showAlert(this.mainActivity(),
                this.getString(2131952320),
                this.getString(2131952321),
                this.getString(2131952727),
                "",
                0,
                idx -> acknowledgeDialog(idx)
        );
    }

    /**
     * External items open in the external calendar, with their refId parsed as a long. Tasks,
     * events and reminders show the gesture walkthrough while that preference is on (default on),
     * and the details screen otherwise. Setting, break and list-type items each have their own
     * screen, an empty item shows its description in a toast, and alarm items do nothing. Any
     * other type throws.
     */
    @Override
    public void onCalendarItemClick(CalenderItem item) {
        Logger.forTag("InstanceUtils").log("onCalendarItemClick:" + item);
        if (item.getInstance().getExternal() != null && item.getInstance().getExternal())
            ExternalEvents.open(this.getContext(), Long.parseLong(item.getInstance().getRefId()));
        else if ("Event".equals(item.getType()) || "Reminder".equals(item.getType()) || "Task".equals(item.getType())) {
            if (((CalendarViewModel)this.viewModel)
                    .getDataManager()
                    .getBoolean(PreferenceData.SHOW_GESTURES_WALK_THROUGH.toString(), true))
                GestureWalkThrough.show(this.getActivity(),
                        this.binding.recyclerView,
                        this.adapter,
                        item
                );
            else this.openFragment(InstanceDetailsFragment.newInstance(item.getInstance()));
        } else if ("TASK_SETTING_ITEM".equals(item.getType())) this.onTaskSettingClicked(item);
        else if ("BREAK_ITEM".equals(item.getType())) this.showBreakDialog();
        else if ("NOT_SCHEDULED_ITEM".equals(item.getType()) || "DUE_DATE_ITEM".equals(item.getType()) || "COMPLETED_ITEM".equals(item.getType()) || "USER_EXCLUDED_ITEM".equals(item.getType()) || "PENDING_TASKS_ITEM".equals(item.getType()))
            this.openFragment(ItemListFragment.newInstance(item));
        else if ("EMPTY_ITEM".equals(item.getType()))
            Toast.makeText(this.getContext(), item.getDesc(), Toast.LENGTH_LONG).show();
        else if (!"ALARM_ITEM".equals(item.getType()))
            throw new IllegalArgumentException("Handle this type");
    }

    /**
     * The adapter is checked for null before refreshing, so a refresh request that arrives without
     * an adapter is ignored.
     */
    @Override
    public void onRefresh() {
        PagingDataAdapter current = this.adapter;
        if (current != null)
            current.refresh();
    }

    /**
     * The sheet is dismissed before navigating, so it does not stay on top of the editor.
     */
    private void openTaskSettingEditor(BottomSheetDialog bState,
                                       TaskSetting ts,
                                       View v) {
        bState.dismiss();
        this.openFragment(TaskSettingEditFragment.newInstance(ts));
    }

    /**
     * Finds the task setting by the item's title; the sheet is built in the callback once the
     * lookup returns.
     */
    private void onTaskSettingClicked(CalenderItem ci) {
        ((CalendarViewModel)this.viewModel).findTaskSetting(ci.getTitle(), ts -> showItemDetailsSheet(ci, ts));
    }

    /**
     * Drag only moves rows on screen while the gesture lasts. The real change is decided once, on
     * release, in onSelectedChanged, using the first dragged item and the last target seen.
     */
    private void setupDragAndDrop() {
        ItemTouchHelper.Callback touchCallback = new ItemTouchHelper.Callback() {
            final Predicate<String> canDragFrom = type -> "Task".equals(type) || "Event".equals(
                    type) || "Reminder".equals(type);
            final Predicate<String> canDropOn = type -> "Task".equals(type) || "Event".equals(
                    type) || "Reminder".equals(type);
            // The target must end after the current moment. A null instance never passes.
            final Predicate<Instance> hasFutureEnd = ob -> ob != null && ob.getEndTime()
                    .getTime() > System.currentTimeMillis();
            // These hold the gesture's state across onMove calls and are cleared on release.
            CalenderItem draggedItem;
            CalenderItem targetItem;

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Only up and down dragging is enabled and no swipe directions are given; swipes
                // are handled by SwipeActions instead.
                return ItemTouchHelper.Callback.makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP | ItemTouchHelper.DOWN);
            }

            @Override
            public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder src, RecyclerView.ViewHolder target) {
                // Set only once per gesture, because the dragged row's position changes as it
                // moves. Reading it again would pick up whatever item now sits at the new
                // position.
                if (this.draggedItem == null)
                    this.draggedItem = CalendarFragment.this.adapter.snapshot().get(src.getAdapterPosition());
                this.targetItem = CalendarFragment.this.adapter.snapshot().get(target.getAdapterPosition());
                // The row only moves on screen when both items are of a draggable type. Returning
                // false leaves the list unchanged for that step.
                if (this.draggedItem != null && this.targetItem != null) {
                    if (this.canDragFrom.test(this.draggedItem.getType()) && this.canDropOn.test(
                            this.targetItem.getType()
                    )) {
                        CalendarFragment.this.adapter.notifyItemMoved(src.getAdapterPosition(), target.getAdapterPosition());
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // When the gesture ends, the recorded pair is resolved and both fields are
                // cleared, so the next gesture starts with no leftover item.
                if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                    // Dropping an item back onto itself does nothing. Otherwise all four checks
                    // must pass: source type, target type, a target that ends in the future, and a
                    // dragged item that is not external. Only then is the drag sent to the
                    // scheduler.
                    if (this.draggedItem != null && this.targetItem != null && this.draggedItem != this.targetItem) {
                        if (this.canDragFrom.test(this.draggedItem.getType()) && this.canDropOn.test(this.targetItem.getType()) && this.hasFutureEnd.test(
                                this.targetItem.getInstance())
                                && (this.draggedItem.getInstance().getExternal() == null || !this.draggedItem.getInstance().getExternal()))
                            CalendarFragment.this.scheduler.dragInstanceAsync(this.draggedItem,
                                    this.targetItem,
                                    this::handleMoveResult
                            );
                        else {
                            // The first failing check decides which message is shown, and the rows
                            // are then redrawn to undo the on-screen move.
                            if (!this.canDragFrom.test(this.draggedItem.getType()))
                                CalendarFragment.this.showSnackbar(CalendarFragment.this.getString(2131952584));
                            else if (!this.canDropOn.test(this.targetItem.getType()))
                                CalendarFragment.this.showSnackbar(CalendarFragment.this.getString(2131951891));
                            else if (!this.hasFutureEnd.test(this.targetItem.getInstance()))
                                CalendarFragment.this.showSnackbar(CalendarFragment.this.getString(2131951892));
                            else if (this.draggedItem.getInstance().getExternal() != null && this.draggedItem.getInstance().getExternal())
                                CalendarFragment.this.showSnackbar(CalendarFragment.this.getString(2131951960));
                            // Undo the visual move that was not applied
                            CalendarFragment.this.binding.recyclerView.post(this::resetAdapter);
                        }
                    }
                    this.draggedItem = null;
                    this.targetItem = null;
                }
            }

            // Code 1 shows a snackbar with the result's data. Any other code only sets the
            // reschedule-required preference.
            private void handleMoveResult(ScheduleActionResult ir) {
                if (ir.getResultCode() == 1)
                    CalendarFragment.this.showSnackbar(CalendarFragment.this.getString(2131952550,
                            ir.getData()
                    ));
                else CalendarFragment.this.scheduleRescheduleMark();
            }

            // Rebinds every row, putting rows moved during the drag back in their real order.
            private void resetAdapter() {
                CalendarFragment.this.adapter.notifyDataSetChanged();
            }

            // Never called, because getMovementFlags enables no swipe directions.
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int s) {
            }
        };
        new ItemTouchHelper(touchCallback).attachToRecyclerView(this.binding.recyclerView);
    }

    /**
     * Code 1 toggles completion and code 2 opens the options dialog. Null items and other codes
     * are ignored. The item is cast to CalenderItem without a check.
     */
    private void setupSwipeActions() {
        SwipeActions.attach(this.binding.recyclerView, new SwipeActionListener() {
            @Override
            public void onAction(int code, Object item) {
                if (item != null)
                    if (1 == code)
                        CalendarFragment.this.toggleInstanceComplete(((CalenderItem) item).getInstance());
                    else if (2 == code)
                        CalendarFragment.this.showInstanceOptionsAsync(((CalenderItem) item).getInstance());
            }

            @Override
            public void onBind(SwipeViewHolder holder, int pos) {
            }
        });
    }

    /**
     * Only attached in multi-day mode. Each time the top visible item's start falls in a different
     * month-year text than the last one seen, the header and the stored selected date are updated.
     * This triggers at most one update per month change and not one per scroll event.
     */
    private void setupMonthHeaderListener() {
        if (!((CalendarViewModel)this.viewModel)
                .getDataManager()
                .getBoolean(PreferenceData.ONE_DAY_VIEW.toString(), true)) {
            this.binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                private Date lastDate;

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    try {
                        // An empty list or a top position without an instance fails inside the try
                        // block and is printed and skipped.
                        int topVisiblePosition = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                        Instance ob = CalendarFragment.this.adapter.snapshot()
                                .get(topVisiblePosition)
                                .getInstance();
                        if (ob != null) {
                            Date startTime = ob.getStartTime();
                            if (this.lastDate == null || !DateFormatter.format(startTime, monthYearFormat)
                                    .equals(DateFormatter.format(this.lastDate, monthYearFormat))) {
                                CalendarFragment.this.updateSelectedDate(startTime);

                                // lastDate changes only when the month-year text changes, so later
                                // items in the same month cause no updates.
                                this.lastDate = startTime;
                                Calendar cal = Calendar.getInstance();
                                cal.setTime(startTime);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * The sheet is dismissed first, then the settings are loaded, and the picker is built in the
     * callback.
     */
    private void onChangeTaskSettingClicked(BottomSheetDialog bState, CalenderItem ci,
                                            View view) {
        bState.dismiss();
        ((CalendarViewModel)this.viewModel).loadTaskSettings(ts -> showTaskSettingPicker(ci, ts));
    }

    /**
     * Names are taken in list order, so a picked index refers to the same element of tasks.
     */
    private void showTaskSettingPicker(CalenderItem calendarItem, List<TaskSetting> tasks) {
        List<String> list = Stream
                .of(tasks)
                .map(TaskSetting::getName)
                .toList();
        CharSequence[] items = CommonUtils.toCharSequenceArray(list);
        ((CalendarViewModel)this.viewModel).getExecutors()
                .mainThread()
                .execute(() -> showTaskSettingChooser(items, list, calendarItem, tasks));
    }

    /**
     * Moves the update off the main thread; the dialog callback runs on the main thread.
     */
    private void onTaskSettingSelected(List<TaskSetting> tasks, CalenderItem calendarItem,
                                       Integer index) {
        ((CalendarViewModel)this.viewModel).getExecutors().background().execute(() -> moveToTaskSetting(tasks, index, calendarItem));
    }

    /**
     * Activates the chosen setting manually for the item's start time. The result goes through
     * applyTaskSettingResult to reach the main thread.
     */
    private void moveToTaskSetting(List<TaskSetting> tasks, Integer selectedIndex, CalenderItem calendarItem) {
        scheduler.updateManualActivationAsync(tasks, tasks.get(selectedIndex), calendarItem.getInstance().getStartTime(),
                ir2 -> applyTaskSettingResult(tasks, selectedIndex, ir2));
    }

    /**
     * Puts the result on the main thread, because onTaskSettingUpdated shows a snackbar or a
     * toast.
     */
    private void applyTaskSettingResult(List<TaskSetting> tasks, Integer selectedIndex, ScheduleActionResult ir) {
        ((CalendarViewModel)this.viewModel).getExecutors().mainThread().execute(() -> onTaskSettingUpdated(ir, tasks, selectedIndex));
    }

    /**
     * The icon is turned toward the new state before the flag flips: 180 degrees when expanding, 0
     * when collapsing. The app bar is then animated to match. The offset listener later sets the
     * same values again.
     */
    private void onExpandToggle(View v) {
        float rotation = appBarExpanded ? 0f : 180f;
        ViewCompat.animate(binding.iconExpand).rotation(rotation).start();
        appBarExpanded = !this.appBarExpanded;
        binding.appBar.setExpanded(appBarExpanded, true);
    }

    /**
     * Only sets the preference to request the navigation drawer; this method opens nothing
     * directly.
     */
    private void onNavigationClick(View v) {
        ((CalendarViewModel)this.viewModel).getDataManager().putBoolean(PreferenceData.SHOW_NAVIGATION_DRAWER.toString(), true);
    }

    /**
     * Hides the keyboard first. One item jumps the date strip to today, one sets the
     * reschedule-required preference, and one opens the options screen. Every path returns false.
     */
    private boolean onMenuItemSelected(MenuItem item) {
        CommonUtils.hideKeyboard(this.requireView());
        if (item.getItemId() == 2131361871) {
            if (this.horizontalCalendar != null) this.horizontalCalendar.goToday(true);
        } else if (item.getItemId() == 2131361868) this.scheduleRescheduleMark();
        else if (item.getItemId() == 2131361870) this.openFragment(OptionsFragment.newInstance());
        return false;
    }

    private void markRescheduleRequired() {
        ((CalendarViewModel)this.viewModel)
                .getDataManager()
                .putBoolean(PreferenceData.RESCHEDULE_REQUIRED.toString(), true);
    }

    /**
     * The header text follows the view mode. The list reloads only when the new date falls on a
     * different day than the stored SELECTED_DATE (default 0), so selecting the same day again
     * does not reload.
     */
    private void updateSelectedDate(Date date) {
        boolean isOneDayView = ((CalendarViewModel)this.viewModel).getDataManager()
                .getBoolean(PreferenceData.ONE_DAY_VIEW.toString(), true);
        this.binding.textDate
                .setText(DateFormatter.format(date, isOneDayView ? this.dayMonthYearFormat : this.monthYearFormat));
        long lastSelectedTimeInMillis = ((CalendarViewModel)this.viewModel)
                .getDataManager()
                .getLong(PreferenceData.SELECTED_DATE.toString(), 0L);
        if (!TimeUtils.isSameDay(date, new Date(lastSelectedTimeInMillis))) {
            ((CalendarViewModel)this.viewModel)
                    .getDataManager()
                    .putLong(PreferenceData.SELECTED_DATE.toString(), date.getTime());
            this.adapter.refresh();
        }
    }

    /**
     * Both listeners are set only when the toolbar reports a menu.
     */
    private void setupToolbar() {
        if (this.binding.toolbar.getMenu() != null) {
            this.binding.toolbar.setNavigationOnClickListener(this::onNavigationClick);
            this.binding.toolbar.setOnMenuItemClickListener(this::onMenuItemSelected);
        }
    }

    @Override
    public void inject(FragmentComponent component) {
        component.inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is set only if none exists, so an existing one is never replaced. The view
        // is attached and the instance retained only on a fresh create, not on restore.
        if (this.adapter.getListener() == null) this.adapter.setListener(this);
        if (savedInstanceState == null) {
            ((CalendarViewModel)this.viewModel).attachView(this);
            this.setRetainInstance(true);
        }
    }

    /**
     * About one second after resume, the gesture hint is refreshed, but only when a view binding
     * exists. Any exception from posting is ignored.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.binding != null)
            try {
                ((CalendarViewModel)this.viewModel)
                        .getExecutors()
                        .mainThread()
                        .postDelayed(this::refreshGestureHint, 1000L, TimeUnit.MILLISECONDS);
            } catch (Exception blah) {
            }
    }

    /**
     * The picker opens at the item's current start time. The title depends on whether the item is
     * a reminder.
     */
    private void showTimePicker(Instance ob, boolean reminder) {
        Calendar current = Calendar.getInstance();
        current.setTime(ob.getStartTime());
        DialogUtils.showTimePicker(this, reminder ? 2131952412 : 2131952552, current.get(Calendar.MINUTE), current.get(Calendar.HOUR_OF_DAY), millis -> this.adjustInstanceTime(reminder, ob, millis));
    }

    /**
     * The label is matched against the same strings that showInstanceOptions added. Matching by
     * text, not by index, is needed because reminders lack the extend entry, so positions differ.
     * A label that matches none of them throws.
     */
    private void onInstanceOptionSelected(List<String> list, Instance ob, boolean reminder, Integer index) {
        if (getString(2131951674).equals(list.get(index))) {
            showTimePicker(ob, reminder);
        } else if (this.getString(2131951900).equals(list.get(index))) {
            choosePostponeDuration(ob, reminder);
        } else if (this.getString(2131951958).equals(list.get(index))) {
            this.chooseExtendDuration(ob);
        } else if (this.getString(2131952736).equals(list.get(index))) {
            this.showDeleteOptions(ob);
        } else throw new IllegalArgumentException("Handle this");
    }

    /**
     * Reminders get three options and all other types four, since extend is left out for
     * reminders. The labels are built here, and the dialog is shown on the main thread.
     */
    private void showInstanceOptions(Instance ob) {
        boolean reminder = "Reminder".equals(ob.getType());
        List<String> list = new ArrayList<>();
        list.add(getString(2131951674));
        list.add(getString(2131951900));
        if (!reminder) list.add(getString(2131951958));
        list.add(getString(2131952736));
        CharSequence[] items = CommonUtils.toCharSequenceArray(list);
        ((CalendarViewModel)this.viewModel)
                .getExecutors()
                .mainThread()
                .execute(() -> showOptionsDialog(items, list, ob, reminder));
    }

    /**
     * Builds the label list from the duration map's keys. The index picked later is looked up in
     * this list and then in the map, so both must come from the same map.
     */
    private void showPostponeDurationChooser(boolean reminder, Instance ob) {
        Map<String, Long> map = CommonUtils.getDurationOptions(this.mainActivity());
        List<String> list = new ArrayList<>(map.keySet());
        CharSequence[] items = CommonUtils.toCharSequenceArray(list);
        ((CalendarViewModel)this.viewModel)
                .getExecutors()
                .mainThread()
                .execute(() -> showPostponeDurationDialog(reminder, items, ob, map, list));
    }

    /**
     * Handles postpone results: 20 shows a snackbar, 48 and 21 show error dialogs. Other codes
     * show nothing.
     */
    private void onPostponeResult(Map<String, Long> map, List<String> list, Integer sel, ScheduleActionResult ir) {
        if (ir.getResultCode() == 20) {
            // The snackbar shows the chosen duration in minutes; for example, a stored value of
            // 1,800,000 ms is shown as 30.
            this.showSnackbar(this.getString(2131951866, TimeUnit.MILLISECONDS.toMinutes(map.get(list.get(
                    sel)))));
        } else if (ir.getResultCode() == 48) {
            this.showErrorDialog("",
                    this.getString(2131951867,
                            TimeUnit.MILLISECONDS.toMinutes(map.get(list.get(sel)))
                    ),
                    2131230945
            );
        } else if (ir.getResultCode() == 21) {
            this.showErrorDialog(this.getString(2131952547), (String) ir.getData(), 2131231061);
        }
    }

    /**
     * Same list building as for postponing, but the result goes to the extend dialog.
     */
    private void showExtendDurationChooser(Instance ob) {
        Map<String, Long> map = CommonUtils.getDurationOptions(this.mainActivity());
        List<String> list = new ArrayList<>(map.keySet());
        CharSequence[] items = CommonUtils.toCharSequenceArray(list);
        ((CalendarViewModel)this.viewModel)
                .getExecutors()
                .mainThread()
                .execute(() -> showExtendDurationDialog(items, ob, map, list));
    }

    /**
     * No row is preselected. The picked index is resolved through list to a duration in
     * extendInstance.
     */
    private void showExtendDurationDialog(CharSequence[] items, Instance ob, Map<String, Long> map, List<String> list) {
        DialogUtils.showSingleChoice(
                this,
                2131952752,
                items,
                -1,
                i -> extendInstance(ob, map, list, (Integer) i)
        );
    }

    /**
     * An alert with a single button using the given title, message and icon; the answer is
     * ignored.
     */
    private void showErrorDialogDelayed(String title, String message, int iconRes) {
        DialogUtils.showAlert(mainActivity(),
                title,
                message,
                getString(2131952782),
                "",
                iconRes,
                confirmed -> acknowledgeChoice(confirmed));
    }

    /**
     * The binding is fetched before any setup method, because each of them reads it. The list is
     * set up before the date strip, whose first updateSelectedDate may call adapter.refresh().
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.binding = this.getBinding();
        this.setupRecyclerView();
        this.getRefreshCallbacks().add(this);
        this.setupHorizontalCalendar();
        this.setupDragAndDrop();
    }

    /**
     * Registers the app bar listener, sets the header for selectedDate, and builds a strip
     * covering five years before and after now, with seven dates on screen, no top text and the
     * day number as the middle text. Selecting a date updates the header, the stored date and the
     * scroll position.
     */
    private void setupHorizontalCalendar() {
        this.binding.appBar.addOnOffsetChangedListener(this.appBarOffsetListener);
        this.updateSelectedDate(this.selectedDate);
        Calendar selectedCalendar = Calendar.getInstance();
        selectedCalendar.setTime(this.selectedDate);
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.add(Calendar.YEAR, -5);
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.add(Calendar.YEAR, 5);
        this.horizontalCalendar = new HorizontalCalendar.Builder(this.binding.getRoot(), 2131361972).defaultSelectedDate(selectedCalendar)
                .datesNumberOnScreen(7)
                .configure()
                .showTopText(false)
                .formatMiddleText("d")
                .end()
                .range(startCalendar, endCalendar)
                .build();
        this.horizontalCalendar.setCalendarListener(new HorizontalCalendarListener() {
            @Override
            public void onDateSelected(Calendar date, int position) {
                CalendarFragment.this.selectedDate = date.getTime();
                CalendarFragment.this.updateSelectedDate(CalendarFragment.this.selectedDate);
                CalendarFragment.this.scrollToDate(CalendarFragment.this.selectedDate);
            }
        });
        this.binding.dateToggle.setOnClickListener(view -> this.onExpandToggle(view));
    }

    /**
     * Runs on the background executor. The dialog title and option strings are chosen by the
     * instance type, and the single-choice dialog is then shown on the main thread.
     */
    private void showRecurrenceOptions(Instance ob, ChoiceCallback cb) {
        int dialogTitle = CommonUtils.getRecurrenceTitle(ob.getType());
        final CharSequence[] items = CommonUtils.toCharSequenceArray(Arrays.asList(getResources().getStringArray(CommonUtils.getRecurrenceOptions(ob.getType()))));
        ((CalendarViewModel)this.viewModel)
                .getExecutors()
                .mainThread()
                .execute(() -> this.showSingleChoiceDialog(dialogTitle, items, cb));
    }

    @Override
    public int getBindingVariable() {
        return 1;
    }

    @Override
    public int getLayoutId() {
        return 2131558476;
    }

    /**
     * The duration options are built off the main thread, and showPostponeDurationChooser posts
     * the dialog back.
     */
    private void choosePostponeDuration(Instance ob, boolean reminder) {
        ((CalendarViewModel)this.viewModel).getExecutors().background().execute(() -> this.showPostponeDurationChooser(reminder, ob));
    }
}
