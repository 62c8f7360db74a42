package se.c2.business.util;

import java.util.List;

import se.c2.business.entity.user.Session;
import se.c2.business.selection.Selection;
import se.c2.exceptions.user.ExpiredSessionException;
import se.c2.util.resources.RM;
import se.c2.util.resources.SessionKeeper;

/**
 * What the web layer asks of a session.
 */
public class ServletFacade {

    private final Session session;

    public ServletFacade(Session session) {
        this.session = session;
    }

    public ServletFacade() {
        this(Session.getSession());
    }

    public Selection getActiveSelection() throws ExpiredSessionException {
        if (session == null) {
            throw new ExpiredSessionException("expiredSession");
        }
        return session.getActiveSelection();
    }

    /** The languages named in Settings/languages. */
    public static List<String> getLanguages() {
        return RM.getLanguages();
    }

    /** Ends the session (logout): the Session row is ended and the server forgets it. */
    public void cleanSession() {
        session.end();
        SessionKeeper.removeSession(session.getSessionId());
        RM.removeSession(session.getSessionId());
    }
}
