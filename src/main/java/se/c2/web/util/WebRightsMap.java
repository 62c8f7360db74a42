package se.c2.web.util;

import se.c2.business.entity.permissions.SecurityManager;
import se.c2.business.entity.user.Session;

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
}
