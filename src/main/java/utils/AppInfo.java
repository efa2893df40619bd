/*
 * Reads the signed-in account from SignInClient for the settings screen's profile rows, and
 * removes the user's server data or the account. The getters read the account again on each call
 * and return null when no one is signed in. deleteData and deleteAccount answer through callbacks
 * posted to the main looper, passing the account id on success.
 */
package utils;

import android.os.Handler;
import android.os.Looper;

import androidx.core.util.Consumer;

import backup.BackupServer;
import helpers.FirebaseHelper;
import signin.Account;
import signin.SignInClient;

/**
 * The signed-in account, as the settings screen shows it, and its removal.
 */
public class AppInfo {
    private static Account account() {
        return SignInClient.getAccount();
    }

    public static String getUserName() {
        return account() == null ? null : account().getName();
    }

    public static String getEmail() {
        return account() == null ? null : account().getEmail();
    }

    public static String getPhotoUrl() {
        return account() == null ? null : account().getPhotoUrl();
    }

    /**
     * The account's id, shown under the name.
     */
    public static String getSecondaryInfo() {
        return account() == null ? null : account().getId();
    }

    /**
     * The account's role, shown only for an administrator.
     */
    public static String getTertiaryInfo() {
        // This depends only on FirebaseHelper.isAdminUser(), and not on whether an account is
        // present here.
        return FirebaseHelper.isAdminUser() ? "Administrator" : null;
    }

    public static void signOut() {
        SignInClient.signOut();
    }

    /**
     * Removes the user's data from the servers: their backups and their activity record.
     */
    public static void deleteData(Consumer<Object> onSuccess, Consumer<Exception> onFailure) {
        // The account is read on the caller's thread before the worker starts, so the id used is
        // the one signed in at the time of the call.
        Account account = account();
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                if (account == null) throw new IllegalStateException("no signed-in user");
                BackupServer.delete(account.getId());
                // setValue(null) clears the value stored under the account id's child of the
                // last-active reference.
                FirebaseHelper.getUsersLastActiveRef().child(account.getId()).setValue(null);
                main.post(() -> onSuccess.accept(account.getId()));
            } catch (Exception e) {
                main.post(() -> onFailure.accept(e));
            }
        }).start();
    }

    public static void deleteAccount(Consumer<Object> onSuccess, Consumer<Exception> onFailure) {
        Account account = account();
        Handler main = new Handler(Looper.getMainLooper());
        if (account == null) {
            main.post(() -> onFailure.accept(new IllegalStateException("no signed-in user")));
        } else {
            // Unlike deleteData, this runs on the caller's thread. Success is posted as soon as it
            // returns, and an exception it throws goes to the caller rather than to onFailure.
            SignInClient.deleteAccount();
            main.post(() -> onSuccess.accept(account.getId()));
        }
    }
}
