/*
 * Robolectric tests for the help screen that MainActivity opens as its launch tab: a
 * SocialSearchFragment with one tab per tag, a search field that narrows the tabs, and item
 * buttons that open links, show toasts or send email. start stores the launch tab, grants the
 * notification permission, builds the activity and settles. Helpers read tab titles, find a
 * visible button by its text anywhere in the view tree, and unwrap chooser intents. One test
 * replaces the application's dependencies with a DataManager that fails on getSocialAccount to
 * check the error shown, and others recreate the activity or restore it from saved state.
 */
package app.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.config.AppExecutors;
import app.ui.TabPagerAdapter;
import asd.myschedule.MyApplication;
import asd.myschedule.R;
import asd.myschedule.data.model.others.social.SocialItem;
import asd.myschedule.ui.MainActivity;
import asd.myschedule.ui.common.preferences.data.PreferenceData;
import core.AppDependencies;
import repository.DataManager;
import testing.Background;
import testing.EarlierTests;

@RunWith(RobolectricTestRunner.class)
public class HelpScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity start() throws Exception {
        EarlierTests.forget();
        // Granted before the activity starts, so start-up has the notification permission.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        PreferenceData.DEFAULT_LAUNCH_TAB_INDEX.setValue(app, MainActivity.TAB_HELP);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /**
     * Lets the background loads and the delayed tab set-up run.
     */
    private static void settle() throws InterruptedException {
        // Twenty rounds move the main-looper clock 100 ms each, 2 s in all, so delayed posts such
        // as the tab set-up run; the real 20 ms sleeps give background loads time to post back.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static SocialSearchFragment screen(MainActivity activity) {
        return (SocialSearchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Tab titles in display order, taken from the TabLayout of the fragment in R.id.container.
     */
    private static List<String> tabs(MainActivity activity) {
        TabLayout tabLayout = screen(activity).getBinding().tabLayout;
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) titles.add(tabLayout.getTabAt(i).getText().toString());
        return titles;
    }

    /**
     * Depth-first search that returns the first shown Button whose text matches exactly. isShown
     * skips buttons on hidden pages, and a null result makes the caller's performClick fail.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text) && view.isShown()) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Takes the next started activity off the queue, asserts it is a chooser, and returns the
     * intent it wraps.
     */
    private static Intent chosen(MainActivity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void helpScreenShowsATabPerTagAndATypedQueryNarrowsThem() throws Exception {
        MainActivity activity = start();
        // Five tags give five tabs, in this order.
        assertEquals(List.of("Highlights", "Featured", "Getting Started", "FAQ", "Support"), tabs(activity));
        // the requested tag has copies, so their tab is shown first
        assertEquals(0, screen(activity).getBinding().viewPager.getCurrentItem());

        screen(activity).getBinding().searchInput.setText("Repeat");
        settle();
        // Only the Getting Started tag has an item matching Repeat; a query with no match shows a
        // toast.
        assertEquals(List.of("Getting Started"), tabs(activity));

        screen(activity).getBinding().searchInput.setText("nothing like this");
        settle();
        assertEquals("No search result!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void requestedTagOpensItsTab() throws Exception {
        MainActivity activity = start();
        activity.openFragment(SocialSearchFragment.newInstance("FAQ"));
        settle();
        // FAQ is at index 3 in the tab order above, so asking for it selects that page.
        assertEquals(3, screen(activity).getBinding().viewPager.getCurrentItem());

        screen(activity).getBinding().backButton.performClick();
        settle();
        // The back button pops the help screen, leaving nothing on the back stack.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void linkButtonOpensItsUrlAndOthersToast() throws Exception {
        MainActivity activity = start();
        View root = activity.getWindow().getDecorView();

        // Each button is found among the shown items of the first page.
        button(root, "Learn More").performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().startsWith("https://example.com/help/"));

        button(root, "Mark As Finished").performClick();
        assertEquals("Marked as finished!", ShadowToast.getTextOfLatestToast());

        button(root, "Visit Website").performClick();
        // This button has no usable link, so it shows the generic error and nothing is started.
        assertEquals(app.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Each tab with the titles of the items it lists.
     */
    private static List<String> pages(MainActivity activity) {
        // Each entry is a tab title followed by the titles of that tab's items, read from the data
        // argument of a newly created page fragment. Tab count and adapter count must match, since
        // titles are read by the same index.
        List<String> pages = new ArrayList<>();
        TabPagerAdapter tabs = screen(activity).pagerAdapter;
        for (int i = 0; i < tabs.getItemCount(); i++) {
            StringBuilder page = new StringBuilder(tabs(activity).get(i));
            for (SocialItem item : (List<SocialItem>) tabs.createFragment(i).getArguments().get("data")) page.append(", ").append(item.getTitle());
            pages.add(page.toString());
        }
        return pages;
    }

    @Test
    public void turningTheDeviceKeepsTabsItemsAndButtons() throws Exception {
        // Built without start(), and the controller is kept so the same activity can be recreated
        // and have its state saved.
        PreferenceData.DEFAULT_LAUNCH_TAB_INDEX.setValue(app, MainActivity.TAB_HELP);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        List<String> before = pages(controller.get());
        assertEquals("Highlights, Welcome to My Schedule", before.get(0));
        // Recreating, as a rotation does, must give the same pages, and each list must hold its
        // items once rather than twice.
        controller.recreate();
        settle();
        assertEquals(before, pages(controller.get()));
        assertEachListShowsItsItemsOnce(controller.get());
        button(controller.get().getWindow().getDecorView(), "Mark As Finished").performClick();
        assertEquals("Marked as finished!", ShadowToast.getTextOfLatestToast());

        // the app restored after the system ended it
        Bundle saved = new Bundle();
        // The saved bundle starts a fresh activity, as when the system restores the app after
        // ending its process; its lists must also hold each item once.
        controller.saveInstanceState(saved);
        MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
        settle();
        assertEachListShowsItsItemsOnce(restored);
    }

    private static void assertEachListShowsItsItemsOnce(MainActivity activity) {
        for (Fragment tab : screen(activity).getChildFragmentManager().getFragments()) {
            // Every child fragment is expected to be a SocialListFragment whose adapter holds
            // exactly the items in its data argument.
            assertEquals(((List<?>) tab.getArguments().get("data")).size(), ((SocialListFragment) tab).adapter.getItemCount());
        }
    }

    @Test
    public void helpThatCannotBeLoadedSaysWhy() throws Exception {
        DataManager service = Background.dataManager();
        // A dynamic proxy passes every DataManager call to the real manager except
        // getSocialAccount, which throws. Unwrapping InvocationTargetException rethrows the real
        // manager's own exceptions unchanged.
        DataManager failing = (DataManager) Proxy.newProxyInstance(DataManager.class.getClassLoader(), new Class<?>[]{DataManager.class}, (proxy, method, args) -> {
            if (method.getName().equals("getSocialAccount")) throw new IOException("Help could not be read");
            try {
                return method.invoke(service, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        });
        // The existing executors are kept so background work still runs, and the container is
        // replaced before start so the activity gets the failing manager.
        AppExecutors executors = ((MyApplication) app).appComponent.getExecutors();
        ((MyApplication) app).appComponent = new AppDependencies() {
            @Override
            public DataManager getDataManager() {
                return failing;
            }

            @Override
            public AppExecutors getExecutors() {
                return executors;
            }
        };
        start();
        // The toast carries the exception's message.
        assertEquals("Help could not be read", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emailUsAsksForStorageThenSendsTheDetailsAttached() throws Exception {
        MainActivity activity = start();
        View root = activity.getWindow().getDecorView();

        // Without storage permission, the first click shows a rationale dialog, and accepting it
        // requests WRITE_EXTERNAL_STORAGE. Robolectric records that request as an activity with
        // the permission-request action, and nothing else is started.
        button(root, "Email Us").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission granted, the email goes to the support address with the details file
        // attached through the provider and the app name in the text.
        button(root, "Email Us").performClick();
        Intent email = chosen(activity);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals(new String[]{app.getString(R.string.support_email_address)}[0], email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Uri attachment = email.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("asd.myschedule.provider", attachment.getAuthority());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains(app.getString(R.string.app_name)));
    }

    @Test
    public void emailUsWithoutWritableDetailsSendsPlainEmail() throws Exception {
        MainActivity activity = start();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A directory at the details file's path means the file cannot be written, so the app
        // sends a plain mailto email and shows a toast.
        assertTrue(new File(activity.getExternalFilesDir("debug"), "app_and_device_info.txt").mkdirs());

        button(activity.getWindow().getDecorView(), "Email Us").performClick();
        Intent email = chosen(activity);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:" + app.getString(R.string.support_email_address), email.getDataString());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }
}
