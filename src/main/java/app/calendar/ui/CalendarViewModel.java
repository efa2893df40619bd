/*
 * Serves the calendar list as paged LiveData. Each page is one day built by CalendarDays, keyed by
 * its offset in days from the SELECTED_DATE preference. For the whole life of the view model it
 * also watches RESCHEDULE_REQUIRED. When that turns true, it clears the flag, regenerates
 * instances and plans the week on the background executor, then invalidates the current DaySource
 * so the pager reloads from the selected date.
 */
package app.calendar.ui;

import android.content.Context;

import androidx.core.util.Consumer;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.paging.PagingData;
import androidx.paging.Pager;
import androidx.paging.PagingConfig;
import androidx.paging.PagingLiveData;
import androidx.paging.PagingSource;
import androidx.paging.PagingState;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.base.BaseViewModel;
import app.config.AppExecutors;
import app.scheduler.InstanceScheduler;
import app.schedule.data.ScheduleService;
import asd.myschedule.data.model.db.TaskSetting;
import asd.myschedule.data.model.others.calendar.CalenderItem;
import asd.myschedule.ui.common.preferences.data.PreferenceData;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * The calendar screen's view model: the days from the selected date, one page each (only that day
 * in the one-day view), and the regeneration and planning of instances whenever a change asks
 * for it (RESCHEDULE_REQUIRED).
 */
public class CalendarViewModel extends BaseViewModel {
    /**
     * Days loaded ahead of the selected date in the continuous list.
     */
    private static final int DAYS_AHEAD = 30;

    private final CalendarDays days;
    private final InstanceScheduler scheduler;
    private final LiveData<Boolean> rescheduleRequired;
    /**
     * Held in a field so onCleared can remove the same observer that was added.
     */
    private final Observer<Boolean> onRescheduleRequired = this::reschedule;
    private DaySource source;

    public CalendarViewModel(ScheduleService dataManager, AppExecutors executors, Context context) {
        super(dataManager, executors);
        days = new CalendarDays(context, dataManager);
        scheduler = new InstanceScheduler(dataManager, executors, context.getContentResolver());
        rescheduleRequired = dataManager.observeBooleanPreference(PreferenceData.RESCHEDULE_REQUIRED.toString(), false);
        // observeForever registers the observer with no lifecycle, so onCleared has to remove it
        // or it outlives the view model.
        rescheduleRequired.observeForever(onRescheduleRequired);
    }

    @Override
    protected void onCleared() {
        rescheduleRequired.removeObserver(onRescheduleRequired);
    }

    /**
     * Regenerates the instances of the coming weeks and plans this week, then reloads the list.
     */
    private void reschedule(Boolean required) {
        if (!required) return;
        getExecutors().background().execute(() -> {
            getDataManager().putBoolean(PreferenceData.RESCHEDULE_REQUIRED.toString(), false);
            Calendar start = Calendar.getInstance();
            // The window covers the same number of days as DAYS_AHEAD in the list, but it is
            // counted from today's midnight rather than from the selected date.
            start.setTimeInMillis(utils.TimeUtils.startOfDay(start));
            Calendar end = (Calendar) start.clone();
            end.add(Calendar.DAY_OF_MONTH, DAYS_AHEAD);
            scheduler.regenerateInstances(getDataManager(), start, end);
            scheduler.scheduleWeek();
            getExecutors().mainThread().execute(() -> {
                // Invalidation runs on the main thread. source stays null until the pager first
                // asks for a source.
                if (source != null) source.invalidate();
            });
        });
    }

    public LiveData<PagingData<CalenderItem>> getPagedItems() {
        // Page size and prefetch distance are one day each, there are no placeholders, and the
        // first load takes two days. The factory records each new DaySource so reschedule can
        // invalidate the live one.
        Pager<Integer, CalenderItem> pager = new Pager<>(new PagingConfig(1, 1, false, 2), 0, () -> source = new DaySource());
        return PagingLiveData.getLiveData(pager);
    }

    public void findTaskSetting(String name, Consumer<TaskSetting> callback) {
        getExecutors().background().execute(() -> {
            List<TaskSetting> settings = getDataManager().findTaskSettingsByName(name);
            // There is no callback when no setting has that name. A setting that is found is
            // delivered on the main thread.
            if (!settings.isEmpty()) getExecutors().mainThread().execute(() -> callback.accept(settings.get(0)));
        });
    }

    public void loadTaskSettings(Consumer<List<TaskSetting>> callback) {
        // This callback runs on the background thread.
        getExecutors().background().execute(() -> callback.accept(getDataManager().loadAllTaskSettings()));
    }

    /**
     * One page a day, keyed by days after the selected date, loaded on the background executor.
     */
    private class DaySource extends PagingSource<Integer, CalenderItem> {
        @Override
        public Object load(LoadParams<Integer> params, Continuation<? super LoadResult<Integer, CalenderItem>> continuation) {
            // A null key means the first load, and offset 0 is the selected date itself.
            int offset = params.getKey() == null ? 0 : params.getKey();
            getExecutors().background().execute(() -> {
                Calendar day = Calendar.getInstance();
                // The selected date is read on every load, so after invalidation the list follows
                // the current SELECTED_DATE.
                day.setTimeInMillis(getDataManager().getLong(PreferenceData.SELECTED_DATE.toString(), System.currentTimeMillis()));
                day.add(Calendar.DAY_OF_MONTH, offset);
                boolean oneDay = getDataManager().getBoolean(PreferenceData.ONE_DAY_VIEW.toString(), true);
                List<CalenderItem> rows = days.build(new Date(day.getTimeInMillis()));
                // The one-day view has no next page. Otherwise pages continue up to offset
                // DAYS_AHEAD, so the list holds 31 days, offsets 0 to 30. Because prevKey is null,
                // no page is loaded before the selected date.
                Integer next = oneDay || offset >= DAYS_AHEAD ? null : offset + 1;
                continuation.resumeWith(new LoadResult.Page<>(rows, null, next));
            });
            // Returning the suspension marker tells the paging library the result comes later,
            // through continuation.resumeWith on the background thread.
            return IntrinsicsKt.getCOROUTINE_SUSPENDED();
        }

        @Override
        public Integer getRefreshKey(PagingState<Integer, CalenderItem> state) {
            // A null refresh key makes a reload start again from the initial key 0, the selected
            // date.
            return null;
        }
    }
}
