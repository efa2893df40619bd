package app.settings;

import javax.inject.Provider;

import app.scheduler.ScheduleActionHandler;

/**
 * Sets the settings screen's package-private injected fields, for the fragment injector.
 */
public abstract class SettingsInjector {
    public static void inject(SettingsFragment fragment, ScheduleActionHandler calendarClient, Provider layoutManager) {
        fragment.calendarClient = calendarClient;
        fragment.layoutManager = layoutManager;
    }
}
