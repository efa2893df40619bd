/*
 * Shows the settings list, a RecyclerView from the fragment_preferences layout, filled by one
 * SettingsAdapter that showItems updates. The adapter is created along with the fragment.
 * showItems can therefore hand it items before or after the view exists. onViewCreated runs the
 * base class first and then attaches the adapter.
 */
package settings;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.List;

import adapters.SettingsAdapter;
import app.base.BaseFragment;
import app.base.BaseViewModel;
import app.databinding.FragmentPreferencesBinding;
import app.di.FragmentComponent;
import asd.myschedule.R;
import base.PreferenceItem;

/**
 * A screen that lists preference rows and opens their dialogs.
 */
public class SettingsFragment extends BaseFragment<FragmentPreferencesBinding, BaseViewModel> {
    private final SettingsAdapter adapter = new SettingsAdapter();

    @Override
    public void inject(FragmentComponent component) {
        component.inject(this);
    }

    @Override
    public int getBindingVariable() {
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_preferences;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A RecyclerView lays out no rows without a layout manager, and LinearLayoutManager gives
        // a plain vertical list.
        getBinding().recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        getBinding().recycler.setAdapter(adapter);
    }

    public void showItems(List<PreferenceItem> items) {
        adapter.setItems(items);
    }
}
