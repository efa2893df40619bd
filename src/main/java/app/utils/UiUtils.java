package app.utils;

import android.content.res.TypedArray;

import com.google.android.material.button.MaterialButton;

/**
 * Small view helpers.
 */
public class UiUtils {
    /**
     * Shows the icon at that index of the array on the button, when the array holds a drawable
     * there.
     */
    public static void setIcon(int index, MaterialButton button, TypedArray icons) {
        int icon = icons.getResourceId(index, 0);
        icons.recycle();
        if (icon != 0) button.setIconResource(icon);
    }

    public static int toInt(float value) {
        return Math.round(value);
    }
}
