/*
 * Each method builds parameterized SQL in a StatementBundle, merges follow-up statements into it,
 * and hands the whole group to the broker from AirportContext. Reads go through readCollection and
 * read, which turn id and name rows into Role objects. saveRoleCollection needs its steps in a
 * fixed order: check that the name is free, insert the role and its engine membership, read the
 * role back to learn its new id, then write its actions through updateRole.
 */
package se.c2.business.entity.user.role;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import se.c2.AirportContext;
import se.c2.business.entity.permissions.Action;
import se.c2.business.entity.tree.TreeModelFactory;
import se.c2.business.permissions.PermissionsFacade;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;
import se.c2.exceptions.user.RoleException;

/**
 * Reads and stores roles (Roles table), their rights (RoleAction), the collections they belong to
 * (RoleCollectionMember), the custom fields they see per operation (RoleOperationCollection) and
 * their root folder (RoleFolderRoot).
 */
public class RoleManager {

    /** The role of this name, or null. */
    public Role getRoleInstance(String name) {
        StatementBundle query = new StatementBundle("SELECT id, name FROM Roles WHERE name=?");
        query.addValue(name);
        RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
        // Only the first row is used; a missing name gives null rather than an exception.
        return rows.hasNext() ? read(rows) : null;
    }

    /** Every role, in id order. */
    public static List<Role> getAllRoles() {
        // The new RoleCollection (id 0) only gathers the rows; just its list is returned.
        return readCollection(new StatementBundle("SELECT id, name FROM Roles ORDER BY id"), new RoleCollection()).getRoles();
    }

    /** The roles a user holds, the default one first. */
    public RoleCollection getUserRoles(String login) {
        // Sorting by isDefault descending puts the default role at the top, and role id breaks
        // ties among the rest.
        StatementBundle query = new StatementBundle("SELECT r.id, r.name FROM Roles r JOIN UserRole ur ON ur.roleId=r.id"
                + " WHERE ur.login=? ORDER BY ur.isDefault DESC, r.id");
        query.addValue(login);
        return readCollection(query, new RoleCollection());
    }

    /** The roles of a collection: -4 the engine roles, -3 recipe roles, -2 text roles. */
    public RoleCollection getRoleCollection(int collectionId) {
        StatementBundle query = new StatementBundle("SELECT r.id, r.name FROM Roles r JOIN RoleCollectionMember m"
                + " ON m.roleId=r.id WHERE m.collectionId=? ORDER BY r.id");
        query.addValue(collectionId);
        return readCollection(query, new RoleCollection(collectionId));
    }

    /** Creates an engine role of this name with these actions; the name must be new. */
    public void saveRoleCollection(Set<Action> actions, String name) throws RoleException {
        // The name must be new: an existing role of this name raises RoleException with the key
        // roleExists before anything is written.
        if (getRoleInstance(name) != null) {
            throw new RoleException("roleExists");
        }
        // The id is worked out in SQL as one above the current maximum, so no id is passed in:
        // with ids up to 7 the new role gets 8, and an empty table gives 1.
        StatementBundle insert = new StatementBundle("INSERT INTO Roles (id, name) SELECT COALESCE(MAX(id), 0) + 1, ? FROM Roles");
        insert.addValue(name);
        // The Java code does not know the new id, so the role is found again by name; this works
        // because the name was checked to be new. The statement is merged after the Roles insert
        // so that it runs second.
        StatementBundle member = new StatementBundle("INSERT INTO RoleCollectionMember (collectionId, roleId)"
                + " SELECT -4, id FROM Roles WHERE name=?");
        member.addValue(name);
        insert.merge(member);
        AirportContext.context().getBroker().executeQuery(insert);
        // The role is read again so that updateRole gets the id the database assigned.
        updateRole(getRoleInstance(name), actions);
    }

    /** Replaces the role's actions. */
    public void updateRole(Role role, Set<Action> actions) {
        // This deletes and then reinserts; an empty set leaves the role with no actions.
        StatementBundle update = new StatementBundle("DELETE FROM RoleAction WHERE roleId=?");
        update.addValue(role.getId());
        for (Action action : actions) {
            StatementBundle insert = new StatementBundle("INSERT INTO RoleAction (roleId, action) VALUES (?, ?)");
            insert.addValue(role.getId());
            insert.addValue(action.getActionName());
            update.merge(insert);
        }
        AirportContext.context().getBroker().executeQuery(update);
    }

    /** The role sees these fields, in this order, in the named operation: a new field list. */
    public void createCollection(Role role, String operation, List<Integer> customFieldIds, String language)
            throws SQLException {
        Integer operationId = PermissionsFacade.mapActionToOperationId(operation);
        // The new id is one above the highest collection id in either table, so it clashes with
        // neither: with maxima 12 and 15 it is 16. An aggregate with no GROUP BY returns one row,
        // so the element is read without calling hasNext.
        RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(new StatementBundle(
                "SELECT COALESCE(MAX(collectionId), 0) + 1 AS id FROM (SELECT collectionId FROM CustomFieldCollection"
                + " UNION ALL SELECT collectionId FROM RoleOperationCollection) c"));
        int collectionId = ((Number) rows.getElement("id")).intValue();
        // Any earlier link for this role and operation is dropped before the new one is inserted.
        StatementBundle save = new StatementBundle("DELETE FROM RoleOperationCollection WHERE roleId=? AND operationId=?");
        save.addValue(role.getId());
        save.addValue(operationId);
        StatementBundle link = new StatementBundle("INSERT INTO RoleOperationCollection (roleId, operationId, collectionId)"
                + " VALUES (?, ?, ?)");
        link.addValue(role.getId());
        link.addValue(operationId);
        link.addValue(collectionId);
        save.merge(link);
        // Priority is the field's 1-based place in the list: [42, 17] gives field 42 priority 1
        // and field 17 priority 2. The type is copied from CustomField, so an id with no
        // CustomField row inserts nothing.
        for (int i = 0; i < customFieldIds.size(); i++) {
            StatementBundle field = new StatementBundle("INSERT INTO CustomFieldCollection (collectionId, customFieldId,"
                    + " priority, [type]) SELECT ?, id, ?, type FROM CustomField WHERE id=?");
            field.addValue(collectionId);
            field.addValue(i + 1);
            field.addValue(customFieldIds.get(i));
            save.merge(field);
        }
        AirportContext.context().getBroker().updateObject(() -> save, null);
    }

    /** Deletes the role with its rights, field lists, collection memberships and user links. */
    public void deleteRole(String name) {
        // The role is looked up by name to get the id that every DELETE below uses.
        Role role = getRoleInstance(name);
        StatementBundle delete = new StatementBundle("DELETE FROM Roles WHERE id=?");
        delete.addValue(role.getId());
        // Each table name comes from this fixed array, and only the role id is bound as a value.
        // Each table gets its own DELETE, merged after the Roles delete.
        for (String table : new String[] {"RoleAction", "RoleOperationCollection", "RoleCollectionMember", "UserRole",
            "RoleFolderRoot", "RoleRestrictedNode"}) {
            StatementBundle rows = new StatementBundle("DELETE FROM " + table + " WHERE roleId=?");
            rows.addValue(role.getId());
            delete.merge(rows);
        }
        AirportContext.context().getBroker().executeQuery(delete);
    }

    /** The id of the folder the role sees the library from (RoleFolderRoot; default the root). */
    public int getFolderRoot(int roleId) {
        StatementBundle query = new StatementBundle("SELECT nodeId FROM RoleFolderRoot WHERE roleId=?");
        query.addValue(roleId);
        RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
        // A role with no RoleFolderRoot row sees the tree from TreeModelFactory.ROOT.
        return rows.hasNext() ? ((Number) rows.getElement("nodeId")).intValue() : TreeModelFactory.ROOT;
    }

    /**
     * Rows are added to the collection the caller passes in, so the caller chooses the collection
     * id; RoleCollection.add drops repeated ids.
     */
    private static RoleCollection readCollection(StatementBundle query, RoleCollection roles) {
        RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
        for (; rows.hasNext(); rows.next()) {
            roles.add(read(rows));
        }
        return roles;
    }

    private static Role read(RowSet rows) {
        // The id is read through Number, so any numeric column type converts to int.
        return new Role(((Number) rows.getElement("id")).intValue(), (String) rows.getElement("name"));
    }
}
