package se.c2.business.entity.user.usersession;

import se.c2.AirportContext;
import se.c2.business.entity.user.Session;
import se.c2.business.util.CMDate;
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
