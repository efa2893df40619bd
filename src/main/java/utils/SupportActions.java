package utils;

import androidx.core.util.Consumer;

import app.schedule.data.ScheduleService;

/**
 * Checks for support.
 */
public class SupportActions {
    /**
     * Checks that the schedule database answers, as after a reset; reports the number of stored
     * instances or the failure. Run it off the main thread.
     */
    public static void testDatabase(Consumer<Object> onSuccess, Consumer<Exception> onFailure, ScheduleService dataManager) {
        try {
            onSuccess.accept("instances: " + dataManager.loadAllInstances().size());
        } catch (Exception e) {
            onFailure.accept(e);
        }
    }
}
