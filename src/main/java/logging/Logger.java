package logging;

import android.util.Log;

/**
 * Writes debug messages to the platform log under one tag.
 */
public class Logger {
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    /**
     * Logs under the app's tag.
     */
    public static void debug(String message) {
        Log.d("MySchedule", message);
    }

    public static Logger forTag(String tag) {
        return new Logger(tag);
    }

    public void log(String message) {
        Log.d(tag, message);
    }
}
