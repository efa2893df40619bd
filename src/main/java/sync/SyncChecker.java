package sync;

/**
 * Whether backups can be synced: the backup destination setting (system property
 * myschedule.backup.dir) names a folder.
 */
public class SyncChecker {
    public static final String BACKUP_DIR_SETTING = "myschedule.backup.dir";

    public static boolean isEnabled() {
        String dir = System.getProperty(BACKUP_DIR_SETTING);
        return dir != null && !dir.isEmpty();
    }
}
