package utils;

import android.content.Context;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import java.util.concurrent.TimeUnit;

import app.config.AppExecutors;
import asd.myschedule.R;
import asd.myschedule.ui.common.preferences.data.PreferenceData;
import helpers.NotificationHelper;
import repository.DataManager;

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

    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public static void showToast(Context context, int stringRes, int duration) {
        Toast.makeText(context, stringRes, duration).show();
    }

    /**
     * Runs the work once, after the delay, on the background executor.
     */
    public static void runDelayed(AppExecutors executors, long delayMillis, Runnable work) {
        executors.background().postDelayed(work, delayMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Compares the productivity percentage with the last one measured and, with productivity
     * alerts on, notifies a rise or fall of at least the chosen thresholds.
     */
    public static void syncProductivity(Context context, DataManager dataManager, AppExecutors executors) {
        executors.background().execute(() -> {
            int percentage = dataManager.getProductivityPercentage();
            int last = (int) PreferenceData.LAST_PRODUCTIVITY_PERCENTAGE.get(context);
            PreferenceData.LAST_PRODUCTIVITY_PERCENTAGE.set(context, percentage);
            if (last < 0 || !(boolean) PreferenceData.PRODUCTIVITY_ALERTS_ENABLED.get(context)) return;
            int change = percentage - last;
            if (change > 0 && change >= getThreshold(context, PreferenceData.ALERT_WHEN_PERCENTAGE_INCREASED_BY)) {
                NotificationHelper.show(context, NotificationHelper.buildNotification(context,
                        context.getString(R.string.productivity_alert_title), context.getString(R.string.productivity_increased, change, percentage)));
            } else if (change < 0 && -change >= getThreshold(context, PreferenceData.ALERT_WHEN_PERCENTAGE_DECREASED_BY)) {
                NotificationHelper.show(context, NotificationHelper.buildNotification(context,
                        context.getString(R.string.productivity_alert_title), context.getString(R.string.productivity_decreased, -change, percentage)));
            }
        });
    }

    /**
     * The percentage of the chosen threshold label, such as "10%".
     */
    private static int getThreshold(Context context, PreferenceData choice) {
        String[] labels = context.getResources().getStringArray(R.array.percentage_thresholds);
        return Integer.parseInt(labels[(int) choice.get(context)].replaceAll("\\D", ""));
    }
}
