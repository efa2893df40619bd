package core;

import app.config.AppSettings;
import repository.DataManager;

/**
 * What the app builds once and hands to its screens, services and receivers.
 */
public interface AppDependencies {
    DataManager getDataManager();

    AppSettings getExecutors();
}
