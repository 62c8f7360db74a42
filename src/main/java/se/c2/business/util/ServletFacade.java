package se.c2.business.util;

import java.sql.SQLException;
import java.util.List;

import se.c2.business.entity.user.Session;
import se.c2.business.selection.Selection;
import se.c2.exceptions.user.ExpiredSessionException;
import se.c2.util.resources.RM;
import se.c2.util.resources.SessionKeeper;
import se.c2.web.util.Utilities;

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

    /** Registers for this thread the client of the web root, the session's language and the session. */
    public static void registerRM(Session session, String realPath) throws SQLException {
        RM.register(Utilities.getClientName(realPath), session == null ? null : session.getLanguage().getLanguage());
        RM.setSession(session);
    }

    /** Ends the session (logout): the Session row is ended and the server forgets it. */
    public void cleanSession() {
        session.end();
        SessionKeeper.removeSession(session.getSessionId());
        RM.removeSession(session.getSessionId());
    }
}
