package testing;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A background pool whose delayed work waits until the test runs it, so timers of hours or days
 * can be stepped through at once. Work without a delay runs as usual.
 */
public class ManualScheduler extends ScheduledThreadPoolExecutor {
    public final List<Long> delays = new ArrayList<>();
    private final List<Runnable> delayed = new ArrayList<>();

    public ManualScheduler() {
        super(1);
    }

    @Override
    public synchronized ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
        if (delay <= 0) return super.schedule(command, delay, unit);
        delays.add(unit.toMillis(delay));
        delayed.add(command);
        return null;
    }

    /**
     * Runs, on the pool, the delayed work recorded with this delay, and waits for it.
     */
    public void runDelayed(long delayMillis) throws Exception {
        List<Runnable> due = new ArrayList<>();
        synchronized (this) {
            for (int i = delays.size() - 1; i >= 0; i--) {
                if (delays.get(i) == delayMillis) {
                    due.add(delayed.remove(i));
                    delays.remove(i);
                }
            }
        }
        for (Runnable work : due) submit(work).get(10, TimeUnit.SECONDS);
    }

    /**
     * Waits until the work queued so far has run.
     */
    public void drain() throws Exception {
        submit(() -> { }).get(10, TimeUnit.SECONDS);
    }
}
