package helpers;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import signin.Account;
import signin.SignInClient;

/**
 * The users' last-active times in the Realtime Database, and who may see their statistics.
 */
public class FirebaseHelper {
    private static final String USERS_LAST_ACTIVE = "usersLastActive";

    /**
     * Each user's key mapped to the epoch milliseconds of their last activity.
     */
    public static DatabaseReference getUsersLastActiveRef() {
        return FirebaseDatabase.getInstance().getReference(USERS_LAST_ACTIVE);
    }

    /**
     * Records now as the signed-in user's last activity; nothing without a signed-in user.
     */
    public static void updateUsersLastActive() {
        Account account = SignInClient.getAccount();
        if (account != null) getUsersLastActiveRef().child(account.getId()).setValue(System.currentTimeMillis());
    }

    public static boolean isAdminUser() {
        Account account = SignInClient.getAccount();
        return account != null && account.isAdmin();
    }
}
