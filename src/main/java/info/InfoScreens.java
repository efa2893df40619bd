/*
 * Settings screen showing three rows: the app name with its description, the version as
 * versionName followed by versionCode in parentheses, and the package name. Tapping any of the
 * rows does nothing.
 */
package info;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import java.util.Arrays;

import androidx.fragment.app.Fragment;

import asd.myschedule.R;
import base.PreferenceItem;
import preferenceitems.ActionPreferenceItem;
import settings.SettingsFragment;

/**
 * The app's information screen: name, version and package.
 */
public class InfoScreens extends SettingsFragment {
    public static Fragment create() {
        return new InfoScreens();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String version;
        try {
            // Looks up the app's own package; flag 0 asks for no extra package details.
            PackageInfo info = requireContext().getPackageManager().getPackageInfo(requireContext().getPackageName(), 0);
            // For example, versionName 2.1 and versionCode 21 give "2.1 (21)".
            version = info.versionName + " (" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        // The explicit type argument makes the list of ActionPreferenceItem a
        // List<PreferenceItem>, the type showItems takes.
        showItems(Arrays.<PreferenceItem>asList(
                new ActionPreferenceItem(getContext(), getString(R.string.app_name), getString(R.string.app_description), 0, row -> { }),
                new ActionPreferenceItem(getContext(), getString(R.string.version), version, 0, row -> { }),
                new ActionPreferenceItem(getContext(), getString(R.string.package_name), requireContext().getPackageName(), 0, row -> { })));
    }
}
