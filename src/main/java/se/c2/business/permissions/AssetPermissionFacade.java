package se.c2.business.permissions;

import java.util.List;
import java.util.Map;

import se.c2.AirportContext;
import se.c2.business.entity.tree.XMTreeNode;
import se.c2.business.entity.user.role.Role;
import se.c2.data.access.StatementBundle;

/**
 * Which assets a role may reach: the folder it sees the library from.
 */
public class AssetPermissionFacade {

    /**
     * Makes the first of the folders the role's root folder. The asset filter and the field
     * criteria are not kept: nothing reads them.
     */
    public static void store(List<XMTreeNode> folders, String filter, Map<?, ?> criteria, Role role) {
        StatementBundle save = new StatementBundle("DELETE FROM RoleFolderRoot WHERE roleId=?");
        save.addValue(role.getId());
        StatementBundle insert = new StatementBundle("INSERT INTO RoleFolderRoot (roleId, nodeId) VALUES (?, ?)");
        insert.addValue(role.getId());
        insert.addValue(folders.get(0).getId());
        save.merge(insert);
        AirportContext.context().getBroker().executeQuery(save);
    }
}
