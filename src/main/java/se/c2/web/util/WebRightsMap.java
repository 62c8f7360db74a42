package se.c2.web.util;

import se.c2.business.entity.permissions.SecurityManager;
import se.c2.business.entity.user.Session;
import se.c2.business.entity.user.User;

/**
 * Rights of the user whose session the current thread serves.
 */
public final class WebRightsMap {

    private WebRightsMap() {
    }

    public static boolean hasRightTo(String action) {
        Session session = Session.getSession();
        return session != null && SecurityManager.hasPermission(action, session.getUser());
    }

    /** A super, full or BA administrator. */
    public static boolean isAdministrator(User user) {
        return SecurityManager.hasPermission("ENGINE.ROLEDETAILS.SUPERADMIN", user)
                || SecurityManager.hasPermission("ENGINE.ROLEDETAILS.ADMIN", user)
                || SecurityManager.hasPermission("ENGINE.ROLEDETAILS.BAADMIN", user);
    }
}
