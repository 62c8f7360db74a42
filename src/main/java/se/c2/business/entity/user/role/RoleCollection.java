package se.c2.business.entity.user.role;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import se.c2.AirportContext;
import se.c2.business.entity.tree.XMTreeNode;
import se.c2.data.access.StatementBundle;
import se.c2.data.access.Storable;
import se.c2.exceptions.user.FatalRoleException;

/**
 * An ordered list of roles; a stored one (such as the engine roles, -4) is kept in RoleCollectionMember.
 */
public class RoleCollection implements Storable, Iterable<Role> {

    private static final int ENGINE_ROLES = -4;

    private final int collectionId;
    private final List<Role> roles = new ArrayList<>();

    public RoleCollection() {
        this(0);
    }

    public RoleCollection(int collectionId) {
        this.collectionId = collectionId;
    }

    public static RoleCollection getEngineRoles() {
        return AirportContext.context().getRoleManager().getRoleCollection(ENGINE_ROLES);
    }

    /** The application's roles that see the folder: it lies in none of their restricted folders. */
    public static List<Role> getRolesForCurrentFolder(XMTreeNode folder) {
        List<Role> seeing = new ArrayList<>();
        for (Role role : getEngineRoles().getRoles()) {
            StatementBundle query = new StatementBundle("SELECT x.nodeId FROM RoleRestrictedNode x JOIN NodeTable r ON r.nodeId=x.nodeId"
                    + " JOIN NodeTable f ON f.leftSet BETWEEN r.leftSet AND r.rigthSet WHERE x.roleId=? AND f.nodeId=?");
            query.addValue(role.getId());
            query.addValue(folder.getId());
            if (!AirportContext.context().getBroker().executeRetrieveQuery(query).hasNext()) {
                seeing.add(role);
            }
        }
        return seeing;
    }

    public void add(Role role) {
        if (role != null && !roles.contains(role)) {
            roles.add(role);
        }
    }

    public void remove(Role role) {
        roles.remove(role);
    }

    public void clear() {
        roles.clear();
    }

    public List<Role> getRoles() {
        return roles;
    }

    @Override
    public Iterator<Role> iterator() {
        return roles.iterator();
    }

    /** True when one of the roles holds the action. */
    public boolean containAction(String action) {
        if (roles.isEmpty()) {
            return false;
        }
        StringBuilder sql = new StringBuilder("SELECT action FROM RoleAction WHERE action=? AND roleId IN (");
        for (int i = 0; i < roles.size(); i++) {
            sql.append(i == 0 ? "?" : ",?");
        }
        StatementBundle query = new StatementBundle(sql.append(')').toString());
        query.addValue(action);
        for (Role role : roles) {
            query.addValue(role.getId());
        }
        return !AirportContext.context().getBroker().executeRetrieveQuery(query).isEmpty();
    }

    /** Replaces the stored members of this collection with its roles. */
    @Override
    public StatementBundle save() {
        StatementBundle save = new StatementBundle("DELETE FROM RoleCollectionMember WHERE collectionId=?");
        save.addValue(collectionId);
        for (Role role : roles) {
            StatementBundle insert = new StatementBundle("INSERT INTO RoleCollectionMember (collectionId, roleId) VALUES (?, ?)");
            insert.addValue(collectionId);
            insert.addValue(role.getId());
            save.merge(insert);
        }
        return save;
    }

    /**
     * Checks that the collection can be stored for a user: it must hold a role (an unknown role name
     * adds none). The roles are stored with their user (UserManager.storeUser).
     */
    public void storeCollection() throws FatalRoleException {
        if (roles.isEmpty()) {
            throw new FatalRoleException("unknownRole");
        }
    }
}
