package se.c2.business.entity.user.password;

import se.c2.util.resources.RM;

/**
 * The rules for users' data: the length of generated passwords (Settings/passwdLength).
 */
public final class UserDataPolicy {

    private static final UserDataPolicy INSTANCE = new UserDataPolicy();

    private UserDataPolicy() {
    }

    public static UserDataPolicy getInstance() {
        return INSTANCE;
    }

    public int getPasswdLength() {
        return Integer.parseInt(RM.getString("Settings", "passwdLength", "8").trim());
    }
}
