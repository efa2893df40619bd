/*
 * show opens the changelog dialog and records the installed versionName in
 * LAST_CHANGE_LOG_SHOWN_VERSION. The dialog lists the entries of the changelog string array one
 * per line under the whats_new title.
 */
package changelog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import asd.myschedule.R;
import asd.myschedule.ui.common.preferences.data.PreferenceData;

/**
 * "What's new": the changes of this version; the version is noted as shown.
 */
public class ChangeLogDialog {
    private final FragmentManager fragmentManager;
    private final Context context;

    public ChangeLogDialog(FragmentManager fragmentManager, Context context) {
        this.fragmentManager = fragmentManager;
        this.context = context;
    }

    public void show() {
        // The version is written as soon as the dialog is requested, not when it is closed. A
        // dialog that is never read still counts as shown.
        new ChangeLogFragment().show(fragmentManager, "changelog");
        try {
            PreferenceData.LAST_CHANGE_LOG_SHOWN_VERSION.setValue(context,
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException ignored) {
            // the app's own package is always installed
        }
    }

    /**
     * The class is public and static so the fragment manager can recreate it with its no-argument
     * constructor after a configuration change.
     */
    public static class ChangeLogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.whats_new)
                    .setMessage(TextUtils.join("\n", getResources().getStringArray(R.array.changelog)))
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }
    }
}
