/*
 * Builds screens by id; only id 2 exists, a support screen with two action rows, one sharing a
 * text through the system share chooser and one opening the store page.
 */
package screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.Arrays;

import androidx.fragment.app.Fragment;

import app.util.IntentHelper;
import asd.myschedule.R;
import base.PreferenceItem;
import preferenceitems.ActionPreferenceItem;
import settings.SettingsFragment;

/**
 * Screens opened by number; 2 is "support us": share the app or review it.
 */
public class ScreenFactory {
    public static Fragment create(int screenId, String argument) {
        // Any other id throws IllegalArgumentException.
        if (screenId != 2) throw new IllegalArgumentException("no screen " + screenId);
        return new SupportUsScreen();
    }

    public static class SupportUsScreen extends SettingsFragment {
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Share sends share_app_text as plain text through a chooser titled share_app; rate
            // hands store_url to IntentHelper.openUrl.
            showItems(Arrays.<PreferenceItem>asList(
                    new ActionPreferenceItem(getContext(), getString(R.string.share_app), getString(R.string.share_app_desc), 0,
                            row -> startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
                                    .putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_text)), getString(R.string.share_app)))),
                    new ActionPreferenceItem(getContext(), getString(R.string.rate_app), getString(R.string.rate_app_desc), 0,
                            row -> IntentHelper.openUrl(requireContext(), getString(R.string.store_url)))));
        }
    }
}
