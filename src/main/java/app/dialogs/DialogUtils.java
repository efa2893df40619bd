package app.dialogs;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.text.TextUtils;
import android.text.format.DateFormat;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;

import java.util.Calendar;

import app.callbacks.ChoiceCallback;

/**
 * The app's dialogs.
 */
public class DialogUtils {
    /**
     * A time picker preset to hour:minute; answers today's date at the picked time, in epoch
     * milliseconds.
     */
    public static void showTimePicker(Fragment fragment, int titleRes, int minute, int hourOfDay, Consumer<Long> callback) {
        TimePickerDialog dialog = new TimePickerDialog(fragment.requireContext(), (picker, hour, min) -> {
            Calendar time = Calendar.getInstance();
            time.set(Calendar.HOUR_OF_DAY, hour);
            time.set(Calendar.MINUTE, min);
            time.set(Calendar.SECOND, 0);
            time.set(Calendar.MILLISECOND, 0);
            callback.accept(time.getTimeInMillis());
        }, hourOfDay, minute, DateFormat.is24HourFormat(fragment.requireContext()));
        dialog.setTitle(titleRes);
        dialog.show();
    }

    /**
     * A list of which one item is picked (checkedIndex -1: none preselected); answers its index.
     */
    public static void showSingleChoice(Fragment fragment, int titleRes, CharSequence[] items, int checkedIndex, ChoiceCallback callback) {
        new AlertDialog.Builder(fragment.requireContext())
                .setTitle(titleRes)
                .setSingleChoiceItems(items, checkedIndex, (dialog, which) -> {
                    dialog.dismiss();
                    callback.onChoice(which);
                })
                .show();
    }

    /**
     * An alert whose texts are string resources.
     */
    public static void showAlert(Activity activity, int titleRes, int messageRes, int positiveRes, int negativeRes,
                                 int iconRes, Consumer<Boolean> result) {
        showAlert(activity, activity.getString(titleRes), activity.getString(messageRes), activity.getString(positiveRes),
                activity.getString(negativeRes), iconRes, result);
    }

    /**
     * A message with a positive and, unless its label is empty, a negative button; answers TRUE
     * or FALSE. An empty title or an icon 0 are left out.
     */
    public static void showAlert(Activity activity, String title, String message, String positive, String negative,
                                 int iconRes, Consumer<Boolean> result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(positive, (dialog, which) -> result.accept(Boolean.TRUE));
        if (!TextUtils.isEmpty(title)) builder.setTitle(title);
        if (!TextUtils.isEmpty(negative)) builder.setNegativeButton(negative, (dialog, which) -> result.accept(Boolean.FALSE));
        if (iconRes != 0) builder.setIcon(iconRes);
        builder.show();
    }
}
