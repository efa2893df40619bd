/*
 * Bridges SharedPreferences to LiveData. Subclasses supply read for one value type, and this class
 * pushes read's result when an observer becomes active and after each write to the same key. The
 * change listener is registered only while there are active observers, so an inactive instance
 * neither holds the registration nor emits.
 */
package livedata;

import android.content.SharedPreferences;

import androidx.lifecycle.LiveData;

/**
 * Emits the value stored under one key while observed, and again whenever that key changes.
 */
public abstract class PreferenceLiveData<T> extends LiveData<T> {
    protected final SharedPreferences preferences;
    protected final String key;
    protected final T defaultValue;

    /**
     * Kept in a field so the same instance can be unregistered later and stays reachable, since
     * SharedPreferences holds its listeners weakly. Changes to other keys, or a null key, are
     * ignored.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener listener = (prefs, changedKey) -> {
        if (PreferenceLiveData.this.key.equals(changedKey)) {
            setValue(read());
        }
    };

    protected PreferenceLiveData(SharedPreferences preferences, String key, T defaultValue) {
        this.preferences = preferences;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    protected abstract T read();

    @Override
    protected void onActive() {
        // Reads first, so a new observer gets the current value even if no change ever arrives.
        setValue(read());
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    protected void onInactive() {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
