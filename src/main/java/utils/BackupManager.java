package utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.core.util.Consumer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import backup.BackupServer;
import signin.Account;
import signin.SignInClient;

/**
 * Backups of the schedule: the database files packed into one file, uploaded to the backup
 * server under the signed-in user.
 */
public class BackupManager {
    private static final String DATABASE = "my_schedule.db";

    public static File getBackupFile(Context context) {
        return new File(new File(context.getFilesDir(), "backup"), "my_schedule_backup.zip");
    }

    /**
     * Packs the database files into the backup file; tells the file's path, or what failed.
     */
    public static boolean createBackupFile(Context context, Consumer<String> onMessage) {
        File backup = getBackupFile(context);
        File database = context.getDatabasePath(DATABASE);
        try {
            backup.getParentFile().mkdirs();
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(backup))) {
                for (String suffix : new String[]{"", "-wal", "-shm"}) {
                    File part = new File(database.getPath() + suffix);
                    if (!part.exists()) continue;
                    zip.putNextEntry(new ZipEntry(part.getName()));
                    try (InputStream in = new FileInputStream(part)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) zip.write(buffer, 0, n);
                    }
                    zip.closeEntry();
                }
            }
            onMessage.accept(backup.getAbsolutePath());
            return true;
        } catch (IOException e) {
            onMessage.accept(e.getMessage());
            return false;
        }
    }

    /**
     * Packs and uploads the backup off the main thread and answers on the main thread: the stored
     * file's path, or the failure.
     */
    public static void uploadBackup(Context context, Consumer<String> onSuccess, Consumer<Exception> onError) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                Account account = SignInClient.getAccount();
                if (account == null) throw new IOException("no signed-in user");
                if (!createBackupFile(context, message -> { })) throw new IOException("the backup file could not be made");
                String stored = BackupServer.upload(account.getId(), getBackupFile(context)).getAbsolutePath();
                main.post(() -> onSuccess.accept(stored));
            } catch (Exception e) {
                main.post(() -> onError.accept(e));
            }
        }).start();
    }
}
