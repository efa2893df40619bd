package utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.concurrent.CompletableFuture;

import asd.myschedule.MyApplication;
import asd.myschedule.R;
import asd.myschedule.ui.common.preferences.data.PreferenceData;
import repository.DataManager;
import signin.SignInClient;

/**
 * App-wide actions of the settings screen.
 */
public class AppActions {
    /**
     * The title of the sound stored under key, or of the default alarm sound.
     */
    public static String getRingtone(Context context, PreferenceData key) {
        String stored = (String) key.get(context);
        Uri uri = TextUtils.isEmpty(stored) ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM) : Uri.parse(stored);
        Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
        return ringtone == null ? "" : ringtone.getTitle(context);
    }

    /**
     * Whether the account features may be used: a user is signed in; otherwise says so.
     */
    public static boolean checkAccess(Fragment host, boolean quiet) {
        if (SignInClient.getAccount() != null) return true;
        if (!quiet) Toast.makeText(host.requireContext(), R.string.sign_in_needed, Toast.LENGTH_LONG).show();
        return false;
    }

    /**
     * Starts the app afresh from its launch screen.
     */
    public static void restartApp(Activity activity) {
        Intent start = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(start);
        activity.finish();
    }

    public static void copyToClipboard(Context context, String label, String text) {
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(label, text));
    }

    /**
     * Empties the schedule database and the settings, and waits for it.
     */
    public static void clearUserData(Activity activity) {
        DataManager dataManager = ((MyApplication) activity.getApplication()).appComponent.getDataManager();
        CompletableFuture<Void> done = new CompletableFuture<>();
        dataManager.getExecutors().background().execute(() -> {
            dataManager.clearAll();
            dataManager.clear();
            done.complete(null);
        });
        done.join();
    }
}
