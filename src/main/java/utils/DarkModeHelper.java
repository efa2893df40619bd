package utils;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * Applies the dark mode choice: 0 follows the system, 1 light, 2 dark.
 */
public class DarkModeHelper {
    public static void apply(int choice) {
        AppCompatDelegate.setDefaultNightMode(choice == 1 ? AppCompatDelegate.MODE_NIGHT_NO
                : choice == 2 ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }
}
