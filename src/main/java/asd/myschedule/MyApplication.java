/*
 * Sets up the process once at start: Firebase, the saved theme, the Room database, one scheduled
 * executor and the data manager. It then exposes the manager and executors through appComponent
 * for other code to fetch.
 */
package asd.myschedule;

import android.app.Application;

import androidx.room.Room;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import java.util.concurrent.Executors;

import app.config.AppExecutors;
import app.data.dao.ScheduleRepositoryFactory;
import app.preferences.SharedPreferenceStore;
import asd.myschedule.data.local.db.AppDatabase;
import core.AppDependencies;
import dialogs.ThemeHelper;
import asd.myschedule.ui.common.preferences.data.PreferenceData;
import medium.MediumSource;
import repository.AppDataManager;
import repository.DataManager;

/**
 * Builds the app's dependencies once, at start.
 */
public class MyApplication extends Application {
    /**
     * Null until onCreate runs; after that it returns the same two instances on every call.
     */
    public AppDependencies appComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        // Firebase keeps its apps for the whole process, which can outlive this object in a host.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this, new FirebaseOptions.Builder()
                    .setApplicationId(getString(R.string.firebase_app_id))
                    .setApiKey(getString(R.string.firebase_api_key))
                    .setProjectId(getString(R.string.firebase_project_id))
                    .build());
        }
        // The stored theme preference is cast to int, so it has to hold an integer.
        ThemeHelper.setTheme((int) PreferenceData.ACTIVE_USER_THEME.get(this), this);
        AppDatabase database = Room.databaseBuilder(this, AppDatabase.class, "my_schedule.db").build();
        // A single scheduled thread is wrapped once, and that one AppExecutors is shared by the
        // data manager and appComponent.
        AppExecutors executors = new AppExecutors(Executors.newSingleThreadScheduledExecutor());
        // The repository factory gets suppliers for the database and the context, and preferences
        // go to the "settings" store.
        DataManager dataManager = new AppDataManager(this,
                ScheduleRepositoryFactory.create(() -> database, () -> this).get(),
                new SharedPreferenceStore(this, "settings"), new MediumSource(), executors);
        appComponent = new AppDependencies() {
            @Override
            public DataManager getDataManager() {
                return dataManager;
            }

            @Override
            public AppExecutors getExecutors() {
                return executors;
            }
        };
    }
}
