package listeners;

/**
 * Receives a row's new value to show.
 */
public interface PreferenceCallback {
    void onResult(Object value);
}
