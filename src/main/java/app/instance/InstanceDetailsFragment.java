/*
 * Edits one instance as a form of preference values. It writes the instance's fields into those
 * settings, loads the categories on a background thread, then on the main thread builds the
 * schedule rows for its type plus a save row. Saving reads the settings back into a clone of the
 * instance and hands the clone and the original to the schedule handler to update the series.
 * Result code 2 closes the screen; any other code shows a toast with that code.
 */
package app.instance;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import java.util.List;

import app.scheduler.ScheduleActionHandler;
import asd.myschedule.R;
import asd.myschedule.data.model.db.newdb.Instance;
import asd.myschedule.ui.common.preferences.data.PreferenceData;
import base.PreferenceItem;
import preferenceitems.ActionPreferenceItem;
import settings.SettingsFragment;
import utils.TimeUtils;

import static asd.myschedule.ui.common.preferences.data.PreferenceData.*;

/**
 * Shows an event, task or reminder in its form and saves the changes back to it.
 */
public class InstanceDetailsFragment extends SettingsFragment {
    /**
     * The instance travels as a Serializable argument and is read back under the same key in
     * onViewCreated.
     */
    public static InstanceDetailsFragment newInstance(Instance instance) {
        Bundle args = new Bundle();
        args.putSerializable("instance", instance);
        InstanceDetailsFragment fragment = new InstanceDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private Instance original;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        original = (Instance) requireArguments().getSerializable("instance");
        // Written synchronously, before the background load starts, so the settings already hold
        // this instance's values when the rows are shown.
        load(original);
        viewModel.getExecutors().background().execute(() -> {
            List categories = viewModel.getDataManager().loadAllCategories();
            viewModel.getExecutors().mainThread().execute(() -> {
                // The view may be gone by the time the load finishes; then nothing is shown.
                if (getView() == null) return;
                List<PreferenceItem> rows = viewModel.getDataManager().buildScheduleList(original.getType(), categories, this, original.getColor());
                // The save row is appended last, after the type-specific rows.
                rows.add(new ActionPreferenceItem(getContext(), getString(R.string.save), "", 0, row -> save()));
                showItems(rows);
            });
        });
    }

    /**
     * The instance's values into the form's settings.
     */
    private void load(Instance instance) {
        set(EVENT_TITLE, instance.getTitle());
        set(EVENT_NOTE, instance.getNote());
        set(EVENT_START_DATE, TimeUtils.getStartOfDay(instance.getStartTime()).getTime());
        set(EVENT_START_TIME, instance.getStartTime().getTime());
        set(EVENT_END_TIME, instance.getEndTime().getTime());
        set(EVENT_RECURRENCE_STRING, instance.getRepeatRecurrenceString());
        set(EVENT_CATEGORY, instance.getCategory());
        set(EVENT_BACKGROUND_IMAGE, instance.getColor());
        set(EVENT_DURATION, instance.getDuration());
        set(EVENT_PRIORITY, instance.getPriority());
        set(EVENT_START_TIME_PREFERENCES, instance.getStartTimePreference().getTime());
        set(EVENT_END_TIME_PREFERENCES, instance.getEndTimePreference().getTime());
    }

    /**
     * The form's state lives in these preference keys rather than in fields of the fragment, so
     * load and save go through these two helpers.
     */
    private void set(PreferenceData key, Object value) {
        key.setValue(requireContext(), value);
    }

    private Object get(PreferenceData key) {
        return key.get(requireContext());
    }

    private void save() {
        Instance updated = original.clone();
        // The chosen day is passed with each stored time to TimeUtils.alignTime, so start and end
        // are both built against this one day.
        long day = (long) get(EVENT_START_DATE);
        updated.setTitle((String) get(EVENT_TITLE));
        updated.setNote((String) get(EVENT_NOTE));
        updated.setStartTime(new java.util.Date(TimeUtils.alignTime(day, (long) get(EVENT_START_TIME))));
        // Only the type "Event" keeps its own end time; any other type ends at its new start time.
        updated.setEndTime("Event".equals(original.getType())
                ? new java.util.Date(TimeUtils.alignTime(day, (long) get(EVENT_END_TIME))) : updated.getStartTime());
        updated.setRepeatRecurrenceString((String) get(EVENT_RECURRENCE_STRING));
        updated.setCategory((String) get(EVENT_CATEGORY));
        updated.setColor((String) get(EVENT_BACKGROUND_IMAGE));
        // The casts unbox the stored values, so a stored value of another boxed type throws
        // ClassCastException here.
        updated.setDuration((long) get(EVENT_DURATION));
        updated.setPriority((int) get(EVENT_PRIORITY));
        updated.setStartTimePreference(new java.util.Date((long) get(EVENT_START_TIME_PREFERENCES)));
        updated.setEndTimePreference(new java.util.Date((long) get(EVENT_END_TIME_PREFERENCES)));
        new ScheduleActionHandler(viewModel.getDataManager(), viewModel.getExecutors())
                .updateInstanceSeriesAsync(updated, original, 0, result -> viewModel.getExecutors().mainThread().execute(() -> {
                    // The result is posted to the main thread because it navigates or shows a
                    // toast; code 2 is the only case treated as success.
                    if (result.getResultCode() == 2) navigateUp();
                    else Toast.makeText(getContext(), getString(R.string.not_saved, result.getResultCode()), Toast.LENGTH_LONG).show();
                }));
    }
}
