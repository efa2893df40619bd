/*
 * Wraps a scheduled background pool and the main looper behind one Scheduler type. Callers post
 * work to either one the same way, now or after a delay.
 */
package app.config;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Supplies the background and main-thread executors.
 */
public class AppExecutors {
    private final Scheduler background;
    private final Scheduler mainThread;

    public AppExecutors(ScheduledExecutorService background) {
        this.background = new Scheduler(null, background);
        this.mainThread = new Scheduler(new Handler(Looper.getMainLooper()), null);
    }

    public Scheduler background() {
        return background;
    }

    public Scheduler mainThread() {
        return mainThread;
    }

    /**
     * Runs work on the main looper or on a background pool, now or after a delay.
     */
    public static class Scheduler implements Executor {
        /**
         * Each Scheduler that AppExecutors makes holds only one of these; when the handler is set,
         * it takes precedence.
         */
        private final Handler handler;
        private final ScheduledExecutorService pool;

        Scheduler(Handler handler, ScheduledExecutorService pool) {
            this.handler = handler;
            this.pool = pool;
        }

        @Override
        public void execute(Runnable runnable) {
            if (handler != null) handler.post(runnable);
            else pool.execute(runnable);
        }

        public void postDelayed(Runnable runnable, long delay, TimeUnit unit) {
            // Handler delays are in milliseconds, so the delay is converted; the pool takes the
            // unit as given.
            if (handler != null) handler.postDelayed(runnable, unit.toMillis(delay));
            else pool.schedule(runnable, delay, unit);
        }
    }
}
