/*
 * Reads the key as a boolean for the preference LiveData; the default is unboxed, so it must not
 * be null.
 */
package livedata;

import android.content.SharedPreferences;

public class BooleanPreferenceLiveData extends PreferenceLiveData<Boolean> {
    public BooleanPreferenceLiveData(SharedPreferences preferences, String key, Boolean defaultValue) {
        super(preferences, key, defaultValue);
    }

    @Override
    protected Boolean read() {
        return preferences.getBoolean(key, defaultValue);
    }
}
