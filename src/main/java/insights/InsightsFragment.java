package insights;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import asd.myschedule.R;
import asd.myschedule.data.model.others.statistics.InsightsItem;
import base.PreferenceItem;
import preferenceitems.ActionPreferenceItem;
import settings.SettingsFragment;

/**
 * The insights screen: one row per measure of the period, with the value of the period before.
 */
public class InsightsFragment extends SettingsFragment {
    /**
     * The texts InsightsViewModel reads from its labels.
     */
    private static final int[] LABELS = {R.string.completed_activities_hours, R.string.non_productive_time,
            R.string.procrastination_rate, R.string.schedule_compliance_rate, R.string.scheduled_activities_count,
            R.string.scheduled_activities_hours, R.string.completed_activities_count, R.string.event, R.string.task,
            R.string.reminder};

    private InsightsViewModel insights;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        insights = new InsightsViewModel(viewModel.getDataManager(), viewModel.getExecutors());
        for (int label : LABELS) insights.labels.put(label, getString(label));
        insights.getInsightsLiveData().observe(getViewLifecycleOwner(), this::showInsights);
        insights.refresh();
    }

    private void showInsights(List<InsightsItem> items) {
        List<PreferenceItem> rows = new ArrayList<>();
        for (InsightsItem item : items) {
            rows.add(new ActionPreferenceItem(getContext(), item.getLabel(), item.getMetric().describe(getContext()), item.getIcon(), view -> { }));
        }
        showItems(rows);
    }
}
