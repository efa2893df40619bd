/*
 * Reads the key as a string for the preference LiveData, falling back to the default, which may be
 * null, when the key is absent.
 */
package livedata;

import android.content.SharedPreferences;

public class StringPreferenceLiveData extends PreferenceLiveData<String> {
    public StringPreferenceLiveData(SharedPreferences preferences, String key, String defaultValue) {
        super(preferences, key, defaultValue);
    }

    @Override
    protected String read() {
        return preferences.getString(key, defaultValue);
    }
}
