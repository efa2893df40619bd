/*
 * Lists the instances grouped under one calendar summary row. It looks up the row's members by
 * type and start time on a background thread, then on the main thread shows a header with the
 * row's title and one row per instance with its time range. Tapping a row opens that instance's
 * details screen.
 */
package app.items;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.calendar.ui.CalendarDays;
import app.instance.InstanceDetailsFragment;
import asd.myschedule.data.model.db.newdb.Instance;
import asd.myschedule.data.model.others.calendar.CalenderItem;
import base.PreferenceItem;
import preferenceitems.ActionPreferenceItem;
import preferenceitems.HeaderPreferenceItem;
import settings.SettingsFragment;
import utils.DateFormatter;

/**
 * The instances behind a summary row of the calendar; a tap opens one.
 */
public class ItemListFragment extends SettingsFragment {
    public static ItemListFragment newInstance(CalenderItem item) {
        Bundle args = new Bundle();
        args.putSerializable("item", item);
        ItemListFragment fragment = new ItemListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CalenderItem item = (CalenderItem) requireArguments().getSerializable("item");
        // Built on the main thread, where requireContext is valid; only the member lookup runs in
        // the background.
        CalendarDays days = new CalendarDays(requireContext(), viewModel.getDataManager());
        viewModel.getExecutors().background().execute(() -> {
            List<Instance> members = days.membersOf(item.getType(), item.getInstance().getStartTime());
            viewModel.getExecutors().mainThread().execute(() -> {
                // The fragment's view may have been destroyed while loading; then the result is
                // dropped.
                if (getView() == null) return;
                List<PreferenceItem> rows = new ArrayList<>();
                // The header subclasses HeaderPreferenceItem only to return the summary item's own
                // title.
                rows.add(new HeaderPreferenceItem(0) {
                    @Override
                    protected CharSequence getTitle(android.content.Context context) {
                        return item.getTitle();
                    }
                });
                for (Instance instance : members) {
                    // Each row captures its own instance, so a tap opens the one it shows.
                    rows.add(new ActionPreferenceItem(getContext(), instance.getTitle(),
                            DateFormatter.formatTimeRange(getContext(), instance.getStartTime(), instance.getEndTime()), 0,
                            row -> openFragment(InstanceDetailsFragment.newInstance(instance))));
                }
                showItems(rows);
            });
        });
    }
}
