package conditions;

import signin.SignInClient;
import sync.SyncChecker;

/**
 * Whether an automatic backup may run now: a user is signed in and a backup server is set.
 */
public class BackupConditions {
    public static boolean areMet() {
        return SignInClient.getAccount() != null && SyncChecker.isEnabled();
    }
}
