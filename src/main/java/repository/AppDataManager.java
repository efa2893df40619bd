/*
 * Combines the data facade, built from context, DAO, preference store and feed source, with the
 * executors, so callers get both through DataManager.
 */
package repository;

import android.content.Context;

import app.config.AppExecutors;
import app.data.dao.ScheduleDao;
import app.preferences.PreferenceStore;
import app.schedule.data.ScheduleDataFacade;
import medium.MediumSource;

/**
 * The app's DataManager: the data facade plus the executors.
 */
public class AppDataManager extends ScheduleDataFacade implements DataManager {
    private final AppExecutors executors;

    public AppDataManager(Context context, ScheduleDao dao, PreferenceStore preferences, MediumSource medium, AppExecutors executors) {
        super(context, dao, preferences, medium);
        // Held only to be handed out by getExecutors.
        this.executors = executors;
    }

    @Override
    public AppExecutors getExecutors() {
        return executors;
    }
}
