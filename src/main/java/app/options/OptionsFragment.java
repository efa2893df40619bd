/*
 * Shows the calendar's filter options. The categories load on a background thread, then the data
 * manager builds the filter rows from them on the main thread, unless the view is gone by then.
 */
package app.options;

import android.os.Bundle;
import android.view.View;

import java.util.List;

import settings.SettingsFragment;

/**
 * The calendar's options: the filter rows of the data service.
 */
public class OptionsFragment extends SettingsFragment {
    public static OptionsFragment newInstance() {
        return new OptionsFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel.getExecutors().background().execute(() -> {
            List categories = viewModel.getDataManager().loadAllCategories();
            viewModel.getExecutors().mainThread().execute(() -> {
                if (getView() != null) showItems(viewModel.getDataManager().buildFilterItems(this, categories, false));
            });
        });
    }
}
