/*
 * Launches the main activity under Robolectric at a fixed phone-sized configuration, with the
 * stored launch tab taken from the -Dscreen system property, then prints the visible texts of its
 * window and renders the window to a PNG. The single test runs in a fixed order: it resolves the
 * tab index, writes the preference before the activity is built, lets the main looper run, then
 * walks the view tree and draws it.
 */
package asd.myschedule;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import asd.myschedule.ui.MainActivity;
import asd.myschedule.ui.common.preferences.data.PreferenceData;

/**
 * README's start command: mvn -B -ntp test -Dtest=StartApp -Dscreen=NAME, with NAME one of the
 * launch tabs (calendar, insights, help, settings). Starts the app as its launcher does with that
 * launch screen, prints the visible texts and saves target/screens/NAME.png. Not part of the
 * normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Defaults to calendar when -Dscreen is absent. The match below ignores case, but the name
        // is used exactly as typed for the output file, so CALENDAR would write CALENDAR.png.
        String screen = System.getProperty("screen", "calendar");
        List<String> tabs = Arrays.asList(app.getResources().getStringArray(R.array.launch_tabs));
        int index = -1;
        // Every entry is scanned with no break, so if the array ever held a duplicate name, the
        // last matching position would win.
        for (int i = 0; i < tabs.size(); i++) if (tabs.get(i).equalsIgnoreCase(screen)) index = i;
        if (index < 0) throw new IllegalArgumentException("-Dscreen must be one of " + tabs);
        // This is set before the activity is built, so its setup already sees the chosen tab.
        PreferenceData.DEFAULT_LAUNCH_TAB_INDEX.setValue(app, index);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Forty rounds of 100 ms of simulated looper time, about four simulated seconds in all,
        // let posted work and animations run. The 25 ms real sleep in each round gives work on
        // other threads real time to post back to the main looper.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + screen + ": visible texts");
        printTexts(root);

        // The bitmap uses the laid-out decor size; for a full-screen window at xhdpi (2x) the
        // 360x640 dp qualifiers give 720 by 1280 pixels. Native graphics mode makes draw produce
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens/" + screen + ".png");
        // This creates target/screens when it is missing. The result is not checked, so a failure
        // shows up as the FileOutputStream exception.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // The quality argument is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("== saved " + out.getAbsolutePath());
    }

    /**
     * Walks the tree depth-first in child order. isShown is false when the view or any ancestor is
     * not visible, so returning early also skips the whole hidden subtree.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
