/*
 * Reads the key as a float for the preference LiveData; the default is unboxed, so it must not be
 * null.
 */
package livedata;

import android.content.SharedPreferences;

public class FloatPreferenceLiveData extends PreferenceLiveData<Float> {
    public FloatPreferenceLiveData(SharedPreferences preferences, String key, Float defaultValue) {
        super(preferences, key, defaultValue);
    }

    @Override
    protected Float read() {
        return preferences.getFloat(key, defaultValue);
    }
}
