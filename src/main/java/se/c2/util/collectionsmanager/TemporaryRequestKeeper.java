package se.c2.util.collectionsmanager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the parameters of a request for a later step of the same job, one set per session id.
 */
public final class TemporaryRequestKeeper {

    private static final Map<String, Map<String, String[]>> KEPT = new ConcurrentHashMap<>();

    private TemporaryRequestKeeper() {
    }

    /** Keeps the parameters in place of those kept before for the session. */
    public static void keep(String sessionId, Map<String, String[]> parameters) {
        KEPT.put(sessionId, new HashMap<>(parameters));
    }

    /** The parameters kept for the session, or an empty map. */
    public static Map<String, String[]> get(String sessionId) {
        return KEPT.getOrDefault(sessionId, new HashMap<>());
    }
}
