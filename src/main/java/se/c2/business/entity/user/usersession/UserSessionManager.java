package se.c2.business.entity.user.usersession;

import java.util.Map;

import se.c2.AirportContext;
import se.c2.business.entity.user.Session;
import se.c2.business.util.CMDate;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;

/**
 * Stores user sessions in the UserSession table.
 */
public class UserSessionManager {

    /** Starts a user session for the logged-in regular user and keeps its id on the thread's session. */
    public static void createUserSession(String login) {
        UserSession userSession = new UserSession();
        userSession.setRegularUser(login);
        userSession.setDate(new CMDate(System.currentTimeMillis()));
        Session.getSession().setUserSessionID(AirportContext.context().getUserSessionManager().createUserSession(userSession));
    }

    /** The user session of params' "id" filled into the given one, or null when there is none. */
    public UserSession retrieveUserSession(UserSession userSession, Map<String, String> params) {
        StatementBundle query = new StatementBundle("SELECT * FROM UserSession WHERE id=?");
        query.addValue(params.get("id"));
        RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
        if (!rows.hasNext()) {
            return null;
        }
        userSession.setRegularUser((String) rows.getElement("regularUser"));
        userSession.setSelfIdentifiedUser((String) rows.getElement("selfIdentifiedUser"));
        userSession.setDate(new CMDate((Long) rows.getElement("created")));
        return userSession;
    }

    /** Stores the user session and returns its id. */
    public String createUserSession(UserSession userSession) {
        StatementBundle insert = new StatementBundle("INSERT INTO UserSession (regularUser, selfIdentifiedUser, created)"
                + " VALUES (?, ?, ?)");
        insert.addValue(userSession.getRegularUser());
        insert.addValue(userSession.getSelfIdentifiedUser());
        insert.addValue(userSession.getDate().getTime());
        return String.valueOf(AirportContext.context().getBroker().executeInsert(insert));
    }
}
