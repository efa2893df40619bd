package app.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import asd.myschedule.R;

/**
 * Small helpers of the calendar screen.
 */
public class CommonUtils {
    public static void hideKeyboard(View view) {
        ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The cheer shown when an item is done.
     */
    public static void showCompletion(Activity activity) {
        Toast.makeText(activity, R.string.completion_celebration, Toast.LENGTH_SHORT).show();
    }

    /**
     * Tells that nothing is going on now; callable from any thread.
     */
    public static void showNoOngoingItem(Activity activity) {
        activity.runOnUiThread(() -> Toast.makeText(activity, R.string.no_ongoing_item, Toast.LENGTH_SHORT).show());
    }

    public static int getNonRecurringMessage(String type) {
        if ("Task".equals(type)) return R.string.non_recurring_task_delete;
        if ("Event".equals(type)) return R.string.non_recurring_event_delete;
        return R.string.non_recurring_reminder_delete;
    }

    public static int getRecurrenceTitle(String type) {
        if ("Task".equals(type)) return R.string.recurrence_title_task;
        if ("Event".equals(type)) return R.string.recurrence_title_event;
        return R.string.recurrence_title_reminder;
    }

    /**
     * The choices of which occurrences an action covers: this one, this and the following ones,
     * all of them.
     */
    public static int getRecurrenceOptions(String type) {
        return R.array.recurrence_options;
    }

    public static CharSequence[] toCharSequenceArray(List<String> list) {
        return list.toArray(new CharSequence[0]);
    }

    /**
     * Duration labels mapped to milliseconds, in display order.
     */
    public static Map<String, Long> getDurationOptions(Context context) {
        String[] labels = context.getResources().getStringArray(R.array.duration_labels);
        int[] minutes = context.getResources().getIntArray(R.array.duration_minutes);
        Map<String, Long> options = new LinkedHashMap<>();
        for (int i = 0; i < labels.length; i++) options.put(labels[i], TimeUnit.MINUTES.toMillis(minutes[i]));
        return options;
    }
}
