/*
 * Lets tests run work on the same background executor the app uses, blocking the caller until a
 * result arrives.
 */
package testing;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;

import asd.myschedule.MyApplication;
import repository.DataManager;

/**
 * Runs work on the app's background executor, as its screens do, and waits for the result.
 */
public final class Background {
    private Background() {
    }

    public static DataManager dataManager() {
        return ((MyApplication) RuntimeEnvironment.getApplication()).appComponent.getDataManager();
    }

    public static <T> T call(Callable<T> work) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        // Every Throwable is caught, so a failing task fails the future at once rather than
        // leaving it pending until the timeout.
        dataManager().getExecutors().background().execute(() -> {
            try {
                result.complete(work.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        // Waits at most ten seconds. A failure of the work comes back as an ExecutionException,
        // and a hang as a TimeoutException.
        return result.get(10, TimeUnit.SECONDS);
    }
}
