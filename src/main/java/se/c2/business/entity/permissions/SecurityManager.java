package se.c2.business.entity.permissions;

import se.c2.AirportContext;
import se.c2.business.entity.user.User;
import se.c2.business.entity.user.role.Role;
import se.c2.data.access.StatementBundle;

/**
 * Decides what a user may do: an action is allowed when one of the user's roles holds it.
 */
public final class SecurityManager {

    private SecurityManager() {
    }

    public static boolean hasPermission(String action, User user) {
        if (user == null || user.getRoles().getRoles().isEmpty()) {
            return false;
        }
        StringBuilder sql = new StringBuilder("SELECT action FROM RoleAction WHERE action=? AND roleId IN (");
        for (int i = 0; i < user.getRoles().getRoles().size(); i++) {
            sql.append(i == 0 ? "?" : ",?");
        }
        StatementBundle query = new StatementBundle(sql.append(')').toString());
        query.addValue(action);
        for (Role role : user.getRoles().getRoles()) {
            query.addValue(role.getId());
        }
        return !AirportContext.context().getBroker().executeRetrieveQuery(query).isEmpty();
    }
}
