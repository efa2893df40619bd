/*
 * Picks a style from the theme_styles typed array by index and applies it to each new activity in
 * onActivityCreated, through a lifecycle callback registered on the Application. Only the latest
 * callback stays registered, held in a static field, so a later setTheme call changes the style
 * only for activities created after it.
 */
package dialogs;

import android.app.Activity;
import android.app.Application;
import android.content.res.TypedArray;
import android.os.Bundle;

import asd.myschedule.R;

/**
 * The colour theme of every screen: the theme at that index of the themes typed array, set on
 * each activity as it is created.
 */
public class ThemeHelper {
    private static ThemeSetter current;

    public static void setTheme(int themeIndex, Application app) {
        TypedArray themes = app.getResources().obtainTypedArray(R.array.theme_styles);
        // Clamps an index past the end to the last theme, so with 3 themes index 5 becomes index
        // 2. An entry that is not a resource id yields 0.
        int style = themes.getResourceId(Math.min(themeIndex, themes.length() - 1), 0);
        // The TypedArray is recycled as soon as the id is read, as TypedArray requires.
        themes.recycle();
        // Removes the previous setter first, so that two callbacks do not both set a theme on the
        // same activity.
        if (current != null) app.unregisterActivityLifecycleCallbacks(current);
        current = new ThemeSetter(style);
        app.registerActivityLifecycleCallbacks(current);
    }

    private static class ThemeSetter implements Application.ActivityLifecycleCallbacks {
        private final int style;

        ThemeSetter(int style) {
            this.style = style;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activity.setTheme(style);
        }

        /**
         * The remaining callbacks have empty bodies because only activity creation matters for the
         * theme.
         */
        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
