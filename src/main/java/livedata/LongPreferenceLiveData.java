/*
 * Reads the key as a long for the preference LiveData; the default is unboxed, so it must not be
 * null.
 */
package livedata;

import android.content.SharedPreferences;

public class LongPreferenceLiveData extends PreferenceLiveData<Long> {
    public LongPreferenceLiveData(SharedPreferences preferences, String key, Long defaultValue) {
        super(preferences, key, defaultValue);
    }

    @Override
    protected Long read() {
        return preferences.getLong(key, defaultValue);
    }
}
