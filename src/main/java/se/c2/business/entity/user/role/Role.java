/*
 * Role holds a role's id and name, but its actions are not kept in memory. They are read from the
 * RoleAction table on each call to getActionCollection or iterator, so iterating a Role always
 * shows what is stored at that moment. save builds an unexecuted bundle: one Roles INSERT followed
 * by one RoleAction INSERT per action read. Equality and hashing use only the id.
 */
package se.c2.business.entity.user.role;

import com.google.common.base.Function;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import se.c2.AirportContext;
import se.c2.business.entity.permissions.Action;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;

/**
 * A role: a named set of rights that users hold.
 */
public class Role implements Iterable<Action> {

    private final int id;
    private final String name;

    public Role(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The GUEST role is the one for visitors who did not log in as themselves. */
    public boolean isGuest() {
        // The name is compared ignoring case, so a role named "guest" or "Guest" also counts as
        // the guest role.
        return "GUEST".equalsIgnoreCase(name);
    }

    /** The actions the role holds now (RoleAction table). */
    public Set<Action> getActionCollection() {
        StatementBundle query = new StatementBundle("SELECT action FROM RoleAction WHERE roleId=?");
        query.addValue(id);
        RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
        Set<Action> actions = new HashSet<>();
        for (; rows.hasNext(); rows.next()) {
            actions.add(new Action((String) rows.getElement("action")));
        }
        return actions;
    }

    @Override
    public Iterator<Action> iterator() {
        // Each call runs a fresh query, so every for-each over a Role costs one database round
        // trip.
        return getActionCollection().iterator();
    }

    /** The INSERTs that recreate the role with its actions. */
    public StatementBundle save() {
        StatementBundle insert = new StatementBundle("INSERT INTO Roles (id, name) VALUES (?, ?)");
        insert.addValue(id);
        insert.addValue(name);
        // The actions come from the database through iterator, so the bundle repeats the stored
        // rights, not any set the caller holds; the caller must execute the bundle.
        for (Action action : this) {
            StatementBundle right = new StatementBundle("INSERT INTO RoleAction (roleId, action) VALUES (?, ?)");
            right.addValue(id);
            right.addValue(action.getActionName());
            insert.merge(right);
        }
        return insert;
    }

    public static Function<Role, String> roleToRoleName() {
        return Role::getName;
    }

    @Override
    public boolean equals(Object other) {
        // Two roles with the same id but different names are equal, which matches hashCode;
        // RoleCollection.add relies on this through contains to skip duplicate ids.
        return other instanceof Role && ((Role) other).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
