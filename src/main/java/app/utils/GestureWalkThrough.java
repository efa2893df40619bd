package app.utils;


import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import asd.myschedule.R;
import asd.myschedule.data.model.others.calendar.CalenderItem;
import asd.myschedule.ui.common.preferences.data.PreferenceData;

/**
 * Teaches the list gestures once: the first tap on an item shows them, and the walk-through then
 * ends (SHOW_GESTURES_WALK_THROUGH is cleared), so later taps open the item.
 */
public class GestureWalkThrough {
    private static Snackbar hint;

    public static void show(FragmentActivity activity, RecyclerView list, RecyclerView.Adapter adapter, CalenderItem item) {
        hint = Snackbar.make(list, R.string.gesture_hint, Snackbar.LENGTH_INDEFINITE);
        hint.setAction(android.R.string.ok, view -> hint = null);
        hint.show();
        PreferenceData.SHOW_GESTURES_WALK_THROUGH.setValue(activity, false);
    }

    /**
     * Shows again a hint that has not been acknowledged, as after coming back to the screen.
     */
    public static void refresh(FragmentActivity activity) {
        if (hint != null && !hint.isShown()) hint.show();
    }
}
