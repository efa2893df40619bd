package sync;

import backup.BackupServer;

/**
 * Whether backups can be synced: a backup server is set for this run.
 */
public class SyncChecker {
    public static boolean isEnabled() {
        return BackupServer.isConfigured();
    }
}
