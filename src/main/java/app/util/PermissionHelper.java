package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permissions: checks and requests.
 */
public class PermissionHelper {
    /**
     * Storage, for the files attached to support emails.
     */
    public static final String PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * The device calendars, for importing their events.
     */
    public static final String CALENDAR_SYNC = Manifest.permission.READ_CALENDAR;
    private static final int REQUEST_CODE = 7;

    public static boolean isGranted(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when granted; otherwise asks for it and answers false.
     */
    public static boolean requestIfNeeded(Activity activity, String permission) {
        if (isGranted(activity, permission)) return true;
        proceed(activity, permission);
        return false;
    }

    public static void proceed(Activity activity, String permission) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
    }
}
