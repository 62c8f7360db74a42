package se.c2.business.entity.user;

/**
 * Tells whether sessions are still valid.
 */
public class SessionManager {

    public boolean isValid(Session session) {
        return session != null && !session.isExpired();
    }
}
