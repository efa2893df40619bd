/*
 * Reads the key as an int for the preference LiveData; the default is unboxed, so it must not be
 * null.
 */
package livedata;

import android.content.SharedPreferences;

public class IntPreferenceLiveData extends PreferenceLiveData<Integer> {
    public IntPreferenceLiveData(SharedPreferences preferences, String key, Integer defaultValue) {
        super(preferences, key, defaultValue);
    }

    @Override
    protected Integer read() {
        return preferences.getInt(key, defaultValue);
    }
}
