package testing;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

/**
 * What the host keeps from the tests before, in the libraries' static state: FileProvider's roots,
 * made from an earlier test's folders, and the activities AppCompat applies a new dark mode to,
 * which the host never destroys.
 */
public final class EarlierTests {
    private EarlierTests() {
    }

    public static void forget() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Field activities = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        activities.setAccessible(true);
        ((Collection<?>) activities.get(null)).clear();
    }
}
