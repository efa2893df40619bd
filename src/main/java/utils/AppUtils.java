package utils;

import android.content.Context;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import asd.myschedule.ui.common.preferences.data.PreferenceData;

/**
 * Small app-wide helpers.
 */
public class AppUtils {
    /**
     * part as a whole-number percentage of total; 0 when total is 0.
     */
    public static int calculatePercentage(long part, long total) {
        return total == 0 ? 0 : (int) (part * 100 / total);
    }

    /**
     * Whether the automatic backup trigger is armed: a backup frequency is chosen (index 0 is
     * off) and backups can be synced.
     */
    public static boolean getWakeLockFlag(int frequency, boolean syncEnabled) {
        return frequency != 0 && syncEnabled;
    }

    public static String readAssetFile(Context context, String path) throws IOException {
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    /**
     * The stored value of the preference as text, empty when unset.
     */
    public static String getPreferenceDisplayValue(Context context, PreferenceData preference) {
        Object value = preference.get(context);
        return value == null ? "" : String.valueOf(value);
    }

    public static void showToast(Context context, int stringRes, int duration) {
        Toast.makeText(context, stringRes, duration).show();
    }
}
