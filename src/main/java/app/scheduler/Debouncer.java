package app.scheduler;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs only the last of a burst of tasks, once the burst has been quiet for the delay, on the
 * main thread.
 */
public class Debouncer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long delayMillis;
    private Runnable pending;

    public Debouncer(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    public void submit(Runnable task) {
        if (pending != null) handler.removeCallbacks(pending);
        pending = task;
        handler.postDelayed(task, delayMillis);
    }
}
