/*
 * Sessions are held in one static concurrent map. RM.setSessionId looks a session up here, so a
 * session is found only between addSession and removeSession.
 */
package se.c2.util.resources;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import se.c2.business.entity.user.Session;

/**
 * The sessions of this server, by session id.
 */
public final class SessionKeeper {

    private static final Map<String, Session> SESSIONS = new ConcurrentHashMap<>();

    private SessionKeeper() {
    }

    public static void addSession(Session session) {
        // A session with an id already held replaces the earlier one. A null id throws, since
        // ConcurrentHashMap takes no null keys.
        SESSIONS.put(session.getSessionId(), session);
    }

    public static void removeSession(String sessionId) {
        SESSIONS.remove(sessionId);
    }

    public static Session getSession(String sessionId) {
        return SESSIONS.get(sessionId);
    }

    public static int getNumberOfSessions() {
        return SESSIONS.size();
    }
}
