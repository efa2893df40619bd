/*
 * Checks SharedPreferenceStore under Robolectric: typed reads and writes, LiveData observers for
 * each key and type, named settings that a second store instance and PreferenceData can read,
 * defaults for missing keys, and removal and clearing. Each test builds a store on the application
 * context. collect attaches a permanent observer and records every value it receives, so
 * assertions can compare the whole sequence, starting with the value given on registration.
 */
package app.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.lifecycle.LiveData;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import asd.myschedule.ui.common.preferences.data.PreferenceData;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferenceStoreTest {
    private Context context;
    private SharedPreferenceStore store;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        store = new SharedPreferenceStore(context, "prefs");
    }

    /**
     * The observer is never removed, so the returned list keeps growing for the rest of the test.
     * The first entry is the value LiveData holds when the observer is attached.
     */
    private static <T> List<T> collect(LiveData<T> liveData) {
        List<T> values = new ArrayList<>();
        liveData.observeForever(values::add);
        return values;
    }

    @Test
    public void writtenValueIsReadBackAndReachesObserver() {
        List<Object> seen = collect(store.observeIntPreference("DARK_MODE", 0));
        // Nothing is stored yet, so the observer's first value is the given default 0.
        assertEquals(List.of(0), seen);

        store.putInt("DARK_MODE", 2);

        assertEquals(Integer.valueOf(2), store.getInt("DARK_MODE", 0));
        // No looper idle comes between the put and this assertion, so the write reaches the
        // observer before putInt returns. The sequence shows both the default and the new value.
        assertEquals(List.of(0, 2), seen);
    }

    @Test
    public void observersOnlyHearTheirOwnKeyAndEachType() {
        List<Object> bool = collect(store.observeBooleanPreference("A", false));
        List<Object> text = collect(store.observeStringPreference("B", "none"));
        List<Object> number = collect(store.observeLongPreference("C", 5L));
        // D is never written. Its observer should keep only its default, which shows that writes
        // to other keys are not broadcast to it.
        List<Object> ratio = collect(store.observeFloatPreference("D", 0.5f));

        store.putBoolean("A", true);
        store.putString("B", "x");
        store.putLong("C", 7L);

        assertEquals(List.of(false, true), bool);
        assertEquals(List.of("none", "x"), text);
        assertEquals(List.of(5L, 7L), number);
        assertEquals(List.of(0.5f), ratio);
    }

    @Test
    public void namedSettingsRoundTripThroughTheSharedFile() {
        store.setEventTitle("Gym");
        store.setEventDuration(1800000L);
        store.setEventStartTime(123L);
        store.setBootConfigComplete(true);

        // another instance reads the same default file, whatever its name
        SharedPreferenceStore other = new SharedPreferenceStore(context, "other");
        assertEquals("Gym", other.getEventTitle());
        assertEquals(1800000L, other.getEventDuration());
        assertEquals(Long.valueOf(123L), other.getEventStartTime());
        assertTrue(other.isBootConfigComplete());
        // PreferenceData.EVENT_TITLE reads the same key that setEventTitle wrote, so the two APIs
        // share storage.
        assertEquals("Gym", PreferenceData.EVENT_TITLE.getValue(context, ""));
    }

    @Test
    public void defaultsApplyWhenNothingIsStored() {
        assertFalse(store.isBootConfigComplete());
        assertFalse(store.isRestoreBackup());
        // Unset nullable Long settings come back as null, not as 0.
        assertNull(store.getEventStartTime());
        assertNull(store.getEventEndTimePreferences());
        // For plain keys, the caller's default is returned when nothing is stored.
        assertEquals(Long.valueOf(9L), store.getLong("missing", 9L));
        assertEquals("d", store.getString("missing", "d"));
    }

    @Test
    public void nullLongSettingRemovesTheKeyAndClearEmptiesTheFile() {
        store.setEventStartTime(5L);
        // Passing null removes the key, so the getter gives null rather than the earlier 5 or a
        // zero.
        store.setEventStartTime(null);
        assertNull(store.getEventStartTime());

        store.setEventTitle("Run");
        // After clear, the stored title is gone and PreferenceData falls back to the default it
        // was given.
        store.clear();
        assertEquals("fallback", PreferenceData.EVENT_TITLE.getValue(context, "fallback"));
    }
}
