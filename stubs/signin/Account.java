/*
 * Stand-in for the sign-in service (not rebuilt here): the signed-in user's account.
 */
package signin;

/**
 * Holds an account's id, name, email, photo URL and admin flag, all fixed at construction.
 */
public class Account {
    private final String id;
    private final String name;
    private final String email;
    private final String photoUrl;
    private final boolean admin;

    public Account(String id, String name, String email, String photoUrl, boolean admin) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.photoUrl = photoUrl;
        this.admin = admin;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public boolean isAdmin() {
        return admin;
    }
}
