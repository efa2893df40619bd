/*
 * Builds each fragment's view model or presenter from one shared set of app dependencies, passing
 * the same data manager and executors to all of them. For some screens it also sets an adapter,
 * action handler or layout-manager provider through their injectors. Two overloads take different
 * classes named SettingsFragment, told apart by package. The calendar and settings overloads call
 * requireContext, so they must run after the fragment is attached.
 */
package app.di;

import java.util.ArrayList;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.base.BaseViewModel;
import app.calendar.ui.CalendarFragment;
import app.calendar.ui.CalendarInjector;
import app.calendar.ui.CalendarViewModel;
import app.calendar.ui.CalendarAdapter;
import app.scheduler.ScheduleActionHandler;
import app.settings.SettingsInjector;
import app.settings.SettingsViewModel;
import app.social.SocialItemAdapter;
import app.social.SocialListFragment;
import app.social.SocialListInjector;
import app.social.SocialPresenter;
import app.social.SocialSearchFragment;
import app.social.TagSearchPresenter;
import core.AppDependencies;
import settings.SettingsFragment;

/**
 * Sets each fragment's view model or presenter, and its other injected fields, from the app's
 * dependencies.
 */
public class FragmentComponent {
    private final AppDependencies dependencies;

    public FragmentComponent(AppDependencies dependencies) {
        this.dependencies = dependencies;
    }

    public void inject(SettingsFragment fragment) {
        // The settings base screen gets a plain BaseViewModel with no screen-specific logic.
        fragment.viewModel = new BaseViewModel(dependencies.getDataManager(), dependencies.getExecutors());
    }

    public void inject(CalendarFragment fragment) {
        fragment.viewModel = new CalendarViewModel(dependencies.getDataManager(), dependencies.getExecutors(),
                fragment.requireContext().getApplicationContext());
        // A new handler is made per injection and shares the data manager and executors with the
        // view model.
        CalendarInjector.inject(fragment, new CalendarAdapter(),
                new ScheduleActionHandler(dependencies.getDataManager(), dependencies.getExecutors()));
    }

    public void inject(app.settings.SettingsFragment fragment) {
        fragment.viewModel = new SettingsViewModel(dependencies.getDataManager(), dependencies.getExecutors(),
                fragment.requireContext().getApplicationContext());
        SettingsInjector.inject(fragment, new ScheduleActionHandler(dependencies.getDataManager(), dependencies.getExecutors()),
                () -> new LinearLayoutManager(fragment.requireContext()));
    }

    public void inject(SocialSearchFragment fragment) {
        fragment.viewModel = new SocialPresenter(dependencies.getDataManager(), dependencies.getExecutors());
    }

    public void inject(SocialListFragment fragment) {
        fragment.viewModel = new TagSearchPresenter(dependencies.getDataManager(), dependencies.getExecutors());
        // The adapter starts with an empty list and receives the fragment itself as its second
        // argument.
        SocialListInjector.injectAdapter(fragment, new SocialItemAdapter(new ArrayList(), fragment));
    }
}
