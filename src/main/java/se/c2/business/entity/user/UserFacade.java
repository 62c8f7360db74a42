package se.c2.business.entity.user;

import java.util.Collections;
import java.util.List;

import se.c2.AirportContext;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;
import se.c2.data.implementation.PersistenceBroker;
import se.c2.util.resources.RM;

/**
 * What the administration pages ask about users.
 */
public class UserFacade {

    /** Stores the user's fields and roles. */
    public static void updateUser(User user) {
        AirportContext.context().getUserManager().updateInformation(user);
        AirportContext.context().getUserManager().updateRoles(user);
    }

    /** The users holding one of the named roles, sorted by the named column. */
    public UserCollection getSystemUsers(String order, List<String> roles) {
        StatementBundle query = new StatementBundle("SELECT " + UserManager.COLUMNS + " FROM Users WHERE login IN"
                + " (SELECT ur.login FROM UserRole ur JOIN Roles r ON r.id=ur.roleId WHERE r.name IN ("
                + String.join(",", Collections.nCopies(roles.size(), "?")) + ")) ORDER BY " + order);
        for (String role : roles) {
            query.addValue(role);
        }
        RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
        UserCollection users = new UserCollection();
        for (; rows.hasNext(); rows.next()) {
            users.add(AirportContext.context().getUserManager().read(rows));
        }
        return users;
    }

    /** Deletes the users with their roles and sessions. */
    public void deleteUsersAndSession(List<String> logins) {
        StatementBundle delete = new StatementBundle();
        for (String login : logins) {
            for (String table : new String[] {"Session", "UserRole", "Users"}) {
                StatementBundle rows = new StatementBundle("DELETE FROM " + table + " WHERE login=?");
                rows.addValue(login);
                delete.merge(rows);
            }
        }
        AirportContext.context().getBroker().executeQuery(delete);
    }

    /**
     * Content-provider data of users: nothing stores it yet, so nothing can delete it. It is asked
     * for only where Settings/ContentProvider is true.
     */
    public void deleteUserExtendedData(List<String> logins) {
        throw new UnsupportedOperationException("no content-provider user data is stored yet");
    }

    /**
     * Deletes each user's own folder, the folder named after the login under the node
     * UserFamilySupport/userFilesFolder (default: the root, 1), with its sub-folders.
     */
    public void deleteUsersFolder(List<String> logins) {
        PersistenceBroker broker = AirportContext.context().getBroker();
        for (String login : logins) {
            StatementBundle query = new StatementBundle("SELECT leftSet, rigthSet FROM NodeTable WHERE fatherId=? AND name=?");
            query.addValue(Integer.parseInt(RM.getString("UserFamilySupport", "userFilesFolder", "1")));
            query.addValue(login);
            RowSet rows = broker.executeRetrieveQuery(query);
            if (rows.hasNext()) {
                int left = ((Number) rows.getElement("leftSet")).intValue();
                int right = ((Number) rows.getElement("rigthSet")).intValue();
                StatementBundle delete = new StatementBundle("DELETE FROM NodeTable WHERE leftSet BETWEEN ? AND ?");
                delete.addValue(left);
                delete.addValue(right);
                for (String column : new String[] {"leftSet", "rigthSet"}) {
                    StatementBundle shift = new StatementBundle("UPDATE NodeTable SET " + column + "=" + column + "-? WHERE " + column + ">?");
                    shift.addValue(right - left + 1);
                    shift.addValue(right);
                    delete.merge(shift);
                }
                broker.executeQuery(delete);
            }
        }
    }
}
