package app.di;

import app.base.CalendarReader;
import core.AppDependencies;
import settings.SettingsFragment;

/**
 * Sets each fragment's view model or presenter from the app's dependencies.
 */
public class FragmentComponent {
    private final AppDependencies dependencies;

    public FragmentComponent(AppDependencies dependencies) {
        this.dependencies = dependencies;
    }

    public void inject(SettingsFragment fragment) {
        fragment.viewModel = new CalendarReader(dependencies.getDataManager(), dependencies.getExecutors());
    }
}
