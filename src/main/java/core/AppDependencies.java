package core;

import app.config.AppExecutors;
import repository.DataManager;

/**
 * What the app builds once and hands to its screens, services and receivers.
 */
public interface AppDependencies {
    DataManager getDataManager();

    AppExecutors getExecutors();
}
