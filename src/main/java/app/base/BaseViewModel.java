package app.base;

import androidx.lifecycle.ViewModel;

import app.config.AppExecutors;
import app.schedule.data.ScheduleService;

/**
 * Base of the view models and presenters: the data service, the executors, the attached view and
 * a loading flag.
 */
public class BaseViewModel extends ViewModel {
    private final ScheduleService dataManager;
    private final AppExecutors executors;
    private Object view;
    private boolean loading;

    public BaseViewModel(ScheduleService dataManager, AppExecutors executors) {
        this.dataManager = dataManager;
        this.executors = executors;
    }

    public ScheduleService getDataManager() {
        return dataManager;
    }

    public AppExecutors getExecutors() {
        return executors;
    }

    public void attachView(Object view) {
        this.view = view;
    }

    public Object getView() {
        return view;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
