package listeners;

import java.util.Map;

/**
 * Receives a result given as named values.
 */
public interface MapCallback {
    void onResult(Map map);
}
