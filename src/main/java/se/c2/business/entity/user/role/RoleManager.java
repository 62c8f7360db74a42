package se.c2.business.entity.user.role;

import se.c2.AirportContext;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;

/**
 * Reads roles from the Roles table.
 */
public class RoleManager {

    /** The role of this name, or null. */
    public Role getRoleInstance(String name) {
        StatementBundle query = new StatementBundle("SELECT id, name FROM Roles WHERE name=?");
        query.addValue(name);
        RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
        return rows.hasNext() ? read(rows) : null;
    }

    /** The roles of one kind (Roles.type: -4 the application's roles, the only kind seeded). */
    public RoleCollection getRoleCollection(int type) {
        StatementBundle query = new StatementBundle("SELECT id, name FROM Roles WHERE type=? ORDER BY id");
        query.addValue(type);
        return readAll(query);
    }

    /** The roles a user holds, the default one first. */
    public RoleCollection getUserRoles(String login) {
        StatementBundle query = new StatementBundle("SELECT r.id, r.name FROM Roles r JOIN UserRole ur ON ur.roleId=r.id"
                + " WHERE ur.login=? ORDER BY ur.isDefault DESC, r.id");
        query.addValue(login);
        return readAll(query);
    }

    private static RoleCollection readAll(StatementBundle query) {
        RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
        RoleCollection roles = new RoleCollection();
        for (; rows.hasNext(); rows.next()) {
            roles.add(read(rows));
        }
        return roles;
    }

    private static Role read(RowSet rows) {
        return new Role(((Number) rows.getElement("id")).intValue(), (String) rows.getElement("name"));
    }
}
