package app.dialog;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Consumer;

/**
 * The app's alert dialogs.
 */
public class DialogHelper {
    /**
     * Explains why a permission is needed; answers TRUE for the positive button and FALSE for the
     * negative one.
     */
    public static void showPermissionRationale(Activity activity, int titleRes, int messageRes, int positiveRes,
                                               int negativeRes, int iconRes, Consumer<Boolean> result) {
        new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setIcon(iconRes)
                .setCancelable(false)
                .setPositiveButton(positiveRes, (dialog, which) -> result.accept(Boolean.TRUE))
                .setNegativeButton(negativeRes, (dialog, which) -> result.accept(Boolean.FALSE))
                .show();
    }
}
