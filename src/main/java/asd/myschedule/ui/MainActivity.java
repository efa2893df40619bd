/*
 * Hosts one screen at a time in R.id.container. On first creation it asks for the notification
 * permission on Android 13 and later, then shows the screen picked by DEFAULT_LAUNCH_TAB_INDEX.
 * openFragment stacks further screens on the back stack and navigateUp pops them. Each back stack
 * change calls onRefresh on every registered RefreshCallback, in the order they were added.
 * attachBaseContext applies the stored dark mode and language before any of this runs.
 */
package asd.myschedule.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import app.calendar.ui.CalendarFragment;
import app.callbacks.RefreshCallback;
import app.util.PermissionHelper;
import app.social.SocialSearchFragment;
import insights.InsightsFragment;
import asd.myschedule.R;
import asd.myschedule.ui.common.preferences.data.PreferenceData;
import asd.myschedule.utils.services.KeepAliveService;
import utils.DarkModeHelper;

/**
 * The launcher: shows the launch screen chosen in the settings and hosts the screens opened from
 * it.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * The set keeps insertion order and drops duplicates, so a screen added twice is refreshed
     * only once. Callers add to and remove from this live set through getRefreshCallbacks.
     */
    private final Set<RefreshCallback> refreshCallbacks = new LinkedHashSet<>();
    /**
     * These are indices of the launch_tabs choices stored in DEFAULT_LAUNCH_TAB_INDEX.
     * createLaunchScreen maps any other index to the calendar.
     */
    public static final int TAB_CALENDAR = 0;
    public static final int TAB_INSIGHTS = 1;
    public static final int TAB_HELP = 2;
    public static final int TAB_SETTINGS = 3;

    /**
     * The stored dark mode and language apply from the start: the screens' resources and the date
     * and time formats follow the language.
     */
    @Override
    protected void attachBaseContext(Context base) {
        DarkModeHelper.apply((int) PreferenceData.DARK_MODE.get(base));
        // CURRENT_LANGUAGE stores an index into language_codes, and the stored index must lie
        // within that array. For example, the default 0 picks the first code.
        Locale locale = Locale.forLanguageTag(base.getResources().getStringArray(R.array.language_codes)[(int) PreferenceData.CURRENT_LANGUAGE.get(base)]);
        // The JVM default is set as well, so locale-dependent formatting outside resources also
        // follows the chosen language.
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        // The wrapped context carries the locale, so every resource looked up through this
        // activity uses it.
        super.attachBaseContext(base.createConfigurationContext(configuration));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        startService(new Intent(this, KeepAliveService.class));
        // The listener runs on both pushes and pops, so the screen revealed by back navigation can
        // reload its data.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            for (RefreshCallback screen : refreshCallbacks) screen.onRefresh();
        });
        // This runs only on first creation. After a configuration change the fragment manager
        // restores the current screen and its stack, and a replace here would discard them.
        if (savedInstanceState == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                PermissionHelper.requestIfNeeded(this, Manifest.permission.POST_NOTIFICATIONS);
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, createLaunchScreen((int) PreferenceData.DEFAULT_LAUNCH_TAB_INDEX.get(this)))
                    .commit();
        }
    }

    /**
     * The screen of a launch-tab choice (string-array launch_tabs).
     */
    Fragment createLaunchScreen(int index) {
        switch (index) {
            case TAB_INSIGHTS:
                return new InsightsFragment();
            case TAB_SETTINGS:
                return app.settings.SettingsFragment.newInstance();
            case TAB_HELP:
                return SocialSearchFragment.newInstance(getString(R.string.social_tag_featured));
            case TAB_CALENDAR:
            default:
                return CalendarFragment.newInstance();
        }
    }

    public Collection<RefreshCallback> getRefreshCallbacks() {
        return refreshCallbacks;
    }

    /**
     * Adding to the back stack lets navigateUp or the back button return to the screen this one
     * replaces.
     */
    public void openFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Back to the previous screen, or out of the app from the launch screen.
     */
    public void navigateUp() {
        // When the stack is empty only the launch screen is left, so going up leaves the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) getSupportFragmentManager().popBackStack();
        else finish();
    }

    /**
     * The loading view in activity_main is a single overlay shared by every hosted screen.
     */
    public void showLoading() {
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        findViewById(R.id.loading).setVisibility(View.GONE);
    }
}
