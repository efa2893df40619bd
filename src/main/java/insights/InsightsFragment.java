/*
 * Builds the insights screen from an InsightsViewModel that uses the settings view model's data
 * manager and executors. Every list the view model publishes rebuilds the whole screen: a period
 * row, a category filter row and a type filter row, then one row per insight showing its metric's
 * text. Changing the period or a filter writes to the preferences or to the view model's filter
 * maps and then calls refresh(). Category names are loaded once on the background executor.
 */
package insights;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.annimon.stream.Stream;
import asd.myschedule.R;
import asd.myschedule.data.model.db.Category;
import asd.myschedule.data.model.others.statistics.InsightsItem;
import asd.myschedule.ui.common.preferences.data.PreferenceData;
import base.PreferenceItem;
import preferenceitems.ActionPreferenceItem;
import settings.SettingsFragment;

/**
 * The insights screen: the period, categories and types it covers, then one row per measure of
 * the period, with the value of the period before.
 */
public class InsightsFragment extends SettingsFragment {
    /**
     * The texts InsightsViewModel reads from its labels.
     */
    private static final int[] LABELS = {R.string.completed_activities_hours, R.string.non_productive_time,
            R.string.procrastination_rate, R.string.schedule_compliance_rate, R.string.scheduled_activities_count,
            R.string.scheduled_activities_hours, R.string.completed_activities_count, R.string.event, R.string.task,
            R.string.reminder};

    /**
     * Created in onViewCreated; the period and filter rows call refresh() on it after a change.
     */
    private InsightsViewModel insights;
    /**
     * Replaced as a whole from the background thread. showInsights reads whatever list is there
     * when it runs, so the category row has no names until a rebuild happens after the loading
     * ends.
     */
    private List<String> categories = new ArrayList<>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        insights = new InsightsViewModel(viewModel.getDataManager(), viewModel.getExecutors());
        // Filled before observe and refresh, so the first published list can already use the
        // resolved texts.
        for (int label : LABELS) insights.labels.put(label, getString(label));
        // Bound to the view's lifecycle, so updates stop reaching the screen once its view is
        // destroyed.
        insights.getInsightsLiveData().observe(getViewLifecycleOwner(), this::showInsights);
        viewModel.getExecutors().background().execute(() -> categories =
                Stream.of((List<Category>) viewModel.getDataManager().loadAllCategories()).map(Category::getName).toList());
        insights.refresh();
    }

    private void showInsights(List<InsightsItem> items) {
        List<PreferenceItem> rows = new ArrayList<>();
        rows.add(new PeriodItem());
        // Passes the view model's own map, so choices confirmed in the dialog change the filter
        // the view model uses directly.
        rows.add(new FilterItem(R.string.insights_categories_title, R.drawable.ic_category, categories, insights.categoryFilter));
        // The type names are the event, task and reminder labels resolved in onViewCreated, and
        // the type filter is keyed by those texts.
        rows.add(new FilterItem(R.string.insights_types_title, R.drawable.ic_view_list, Arrays.asList(insights.labels.get(R.string.event),
                insights.labels.get(R.string.task), insights.labels.get(R.string.reminder)), insights.typeFilter));
        for (InsightsItem item : items) {
            // Insight rows do nothing when tapped.
            rows.add(new ActionPreferenceItem(getContext(), item.getLabel(), item.getMetric().describe(getContext()), item.getIcon(), view -> { }));
        }
        showItems(rows);
    }

    /**
     * A length of time back from today: the period starts that many days ago and ends today.
     */
    private class PeriodItem extends PreferenceItem {
        PeriodItem() {
            super(PreferenceData.INSIGHTS_PERIOD_START_TIME_MILLIS_RELATIVE_TO_CURRENT_TIME, R.string.insights_period_title, R.drawable.ic_date_range);
        }

        /**
         * Finds the option that the stored start matches. The stored value is minus the option's
         * days in milliseconds, so 7 days is stored as -604800000. Returns -1 when no option
         * matches.
         */
        private int getIndex(Context context) {
            int[] days = context.getResources().getIntArray(R.array.insights_period_days);
            for (int i = 0; i < days.length; i++) {
                if (-TimeUnit.DAYS.toMillis(days[i]) == (long) getValue(context)) return i;
            }
            return -1;
        }

        @Override
        protected CharSequence getSummary(Context context) {
            int index = getIndex(context);
            // With no match the summary is null, rather than indexing the options with -1.
            return index < 0 ? null : context.getResources().getStringArray(R.array.insights_period_options)[index];
        }

        @Override
        protected void onClick(View row) {
            Context context = row.getContext();
            chooseOne(row, getTitle(context), context.getResources().getStringArray(R.array.insights_period_options), getIndex(context), index -> {
                // Resets the end of the period to the current time, so the period runs from the
                // chosen start up to today.
                PreferenceData.INSIGHTS_PERIOD_END_TIME_MILLIS_RELATIVE_TO_CURRENT_TIME.setValue(context, 0L);
                // Indexes the same days array as getIndex by the chosen option, so
                // insights_period_days and insights_period_options must line up entry by entry.
                key.setValue(context, -TimeUnit.DAYS.toMillis(context.getResources().getIntArray(R.array.insights_period_days)[index]));
                insights.refresh();
            });
        }
    }

    /**
     * Picks some of the names: the filter holds each name, chosen or not; an empty filter lets
     * all of them through.
     */
    private class FilterItem extends PreferenceItem {
        private final List<String> names;
        private final Map<String, Boolean> filter;

        FilterItem(int titleRes, int iconRes, List<String> names, Map<String, Boolean> filter) {
            super(null, titleRes, iconRes);
            this.names = names;
            this.filter = filter;
        }

        @Override
        protected CharSequence getSummary(Context context) {
            // An empty filter means no choice was ever confirmed, so the row reads as all.
            if (filter.isEmpty()) return context.getString(R.string.insights_all);
            // Names whose entry is missing or false are left out, so a filter with every entry
            // false gives an empty summary.
            return TextUtils.join(", ", Stream.of(names).filter(name -> Boolean.TRUE.equals(filter.get(name))).toList());
        }

        @Override
        protected void onClick(View row) {
            boolean[] chosen = new boolean[names.size()];
            // With an empty filter every box starts ticked, which matches the "all" summary.
            for (int i = 0; i < chosen.length; i++) chosen[i] = filter.isEmpty() || Boolean.TRUE.equals(filter.get(names.get(i)));
            new AlertDialog.Builder(row.getContext())
                    .setTitle(getTitle(row.getContext()))
                    .setMultiChoiceItems(names.toArray(new String[0]), chosen, (dialog, which, checked) -> chosen[which] = checked)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        // Writes an entry for every name, so after OK the filter is never empty
                        // again and unticked names are stored as false.
                        for (int i = 0; i < chosen.length; i++) filter.put(names.get(i), chosen[i]);
                        insights.refresh();
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }
}
