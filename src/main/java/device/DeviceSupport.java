package device;

import android.os.Build;

/**
 * Whether this device runs the Android versions the optional features need (Android 8 and up).
 */
public class DeviceSupport {
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
