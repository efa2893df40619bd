/*
 * Stand-in for the sign-in service (not rebuilt here). Who is signed in comes from the run's
 * settings (system properties): myschedule.account.email (signed in when set),
 * myschedule.account.name, myschedule.account.photo, and myschedule.account.admin=true for an
 * administrator. Nobody is an administrator unless that setting says so. Signing out or deleting
 * the account clears the email setting.
 */
package signin;

public class SignInClient {
    /**
     * The signed-in account, or null.
     */
    public static Account getAccount() {
        String email = System.getProperty("myschedule.account.email");
        if (email == null || email.isEmpty()) return null;
        return new Account(email.replaceAll("[.#$\\[\\]/]", "_"), System.getProperty("myschedule.account.name", email),
                email, System.getProperty("myschedule.account.photo", ""),
                Boolean.parseBoolean(System.getProperty("myschedule.account.admin")));
    }

    public static void signOut() {
        System.clearProperty("myschedule.account.email");
    }

    /**
     * Forgets the account; the sign-in service keeps nothing else.
     */
    public static void deleteAccount() {
        signOut();
    }
}
