package asd.myschedule;

import android.app.Application;

import androidx.room.Room;

import java.util.concurrent.Executors;

import app.config.AppSettings;
import app.data.dao.ScheduleRepositoryFactory;
import app.preferences.SharedPreferenceStore;
import asd.myschedule.data.local.db.AppDatabase;
import core.AppDependencies;
import medium.MediumSource;
import repository.AppDataManager;
import repository.DataManager;

/**
 * Builds the app's dependencies once, at start.
 */
public class MyApplication extends Application {
    public AppDependencies appComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        AppDatabase database = Room.databaseBuilder(this, AppDatabase.class, "my_schedule.db").build();
        AppSettings executors = new AppSettings(Executors.newSingleThreadScheduledExecutor());
        DataManager dataManager = new AppDataManager(this,
                ScheduleRepositoryFactory.create(() -> database, () -> this).get(),
                new SharedPreferenceStore(this, "settings"), new MediumSource(), executors);
        appComponent = new AppDependencies() {
            @Override
            public DataManager getDataManager() {
                return dataManager;
            }

            @Override
            public AppSettings getExecutors() {
                return executors;
            }
        };
    }
}
