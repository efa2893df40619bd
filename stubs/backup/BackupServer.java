/*
 * Stand-in for the backup server (not rebuilt here): a folder on this machine, named by the
 * run's setting myschedule.backup.dir (system property). Each user's backups are kept in a
 * subfolder named by the user's id.
 */
package backup;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class BackupServer {
    public static final String SETTING = "myschedule.backup.dir";

    public static boolean isConfigured() {
        String dir = System.getProperty(SETTING);
        return dir != null && !dir.isEmpty();
    }

    /**
     * Stores the file as the user's latest backup and returns where it was kept.
     */
    public static File upload(String user, File file) throws IOException {
        if (!isConfigured()) throw new IOException("no backup server set in " + SETTING);
        File folder = new File(System.getProperty(SETTING), user);
        if (!folder.isDirectory() && !folder.mkdirs()) throw new IOException("cannot create " + folder);
        File stored = new File(folder, file.getName());
        Files.copy(file.toPath(), stored.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return stored;
    }

    /**
     * The user's stored backup file of that name.
     */
    public static File download(String user, String name) throws IOException {
        File stored = new File(new File(System.getProperty(SETTING, ""), user), name);
        if (!isConfigured() || !stored.isFile()) throw new IOException("no backup on the server");
        return stored;
    }

    /**
     * Removes all of the user's backups.
     */
    public static void delete(String user) throws IOException {
        if (!isConfigured()) return;
        File folder = new File(System.getProperty(SETTING), user);
        File[] files = folder.listFiles();
        if (files != null) for (File file : files) Files.delete(file.toPath());
        Files.deleteIfExists(folder.toPath());
    }
}
