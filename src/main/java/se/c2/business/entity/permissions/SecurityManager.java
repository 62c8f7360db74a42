package se.c2.business.entity.permissions;

import se.c2.business.entity.user.User;

/**
 * Decides what a user may do: an action is allowed when one of the user's roles holds it.
 */
public final class SecurityManager {

    private SecurityManager() {
    }

    public static boolean hasPermission(String action, User user) {
        return user != null && user.getRoles().containAction(action);
    }
}
