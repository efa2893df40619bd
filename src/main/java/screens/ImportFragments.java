/*
 * Settings screen with a single restore row. Tapping it downloads the backup archive on the
 * background executor, unpacks every entry into the app's database folder, then restarts the app
 * on the main thread; any failure along the way is shown as a toast instead.
 */
package screens;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import androidx.fragment.app.Fragment;

import asd.myschedule.R;
import backup.BackupServer;
import preferenceitems.ActionPreferenceItem;
import settings.SettingsFragment;
import signin.Account;
import signin.SignInClient;
import utils.AppActions;
import utils.BackupManager;

/**
 * Restores the signed-in user's latest backup from the backup server, then restarts the app.
 */
public class ImportFragments extends SettingsFragment {
    public static Fragment create() {
        return new ImportFragments();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showItems(Collections.singletonList(new ActionPreferenceItem(getContext(), getString(R.string.restore_backup),
                getString(R.string.restore_backup_desc), 0, row -> restore())));
    }

    private void restore() {
        // Read before leaving the calling thread; with nobody signed in an empty id is sent.
        Account account = SignInClient.getAccount();
        viewModel.getExecutors().background().execute(() -> {
            try {
                // The file name requested matches the local backup file's name.
                File backup = BackupServer.download(account == null ? "" : account.getId(), BackupManager.getBackupFile(requireContext()).getName());
                // The folder holding my_schedule.db, where every entry is written.
                File databases = requireContext().getDatabasePath("my_schedule.db").getParentFile();
                try (ZipFile zip = new ZipFile(backup)) {
                    for (ZipEntry entry : Collections.list(zip.entries())) {
                        // Only the entry's last name part is used, so entries in subfolders land
                        // directly in the database folder, replacing any file of the same name.
                        try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(new File(databases, new File(entry.getName()).getName()))) {
                            byte[] buffer = new byte[8192];
                            // read returns -1 at the end of the entry, which ends the copy.
                            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                        }
                    }
                }
                // The restart is posted to the main thread because it works on the activity.
                viewModel.getExecutors().mainThread().execute(() -> AppActions.restartApp(requireActivity()));
            } catch (Exception e) {
                // Toasts need the main thread; the text shown is the exception's own message.
                viewModel.getExecutors().mainThread().execute(() -> Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show());
            }
        });
    }
}
