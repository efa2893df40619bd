package app.base;

import androidx.lifecycle.ViewModel;

import app.config.AppSettings;
import app.schedule.data.ScheduleService;

/**
 * Base of the view models and presenters: the data service, the executors, the attached view and
 * a loading flag.
 */
public class CalendarReader extends ViewModel {
    private final ScheduleService dataManager;
    private final AppSettings executors;
    private Object view;
    private boolean loading;

    public CalendarReader(ScheduleService dataManager, AppSettings executors) {
        this.dataManager = dataManager;
        this.executors = executors;
    }

    public ScheduleService getDataManager() {
        return dataManager;
    }

    public AppSettings getExecutors() {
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
