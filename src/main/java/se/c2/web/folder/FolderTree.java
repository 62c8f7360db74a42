package se.c2.web.folder;

import java.util.ArrayList;

import javax.swing.tree.TreePath;

import se.c2.AirportContext;
import se.c2.airport.bong.entity.Tree;
import se.c2.business.entity.user.role.Role;
import se.c2.business.hierarchy.FileLibraryAdmin;
import se.c2.web.permissionFolder.util.FolderUtil;

/**
 * Makes the sub-trees users walk in the bong pages.
 */
public class FolderTree {

    /** The tree below the folder of the id path (the role's root folder when none is given). */
    public Tree createTree(String treeRoot, Role airportRole) {
        FileLibraryAdmin fla = new FileLibraryAdmin(airportRole);
        TreePath root = treeRoot == null || treeRoot.isEmpty() ? fla.getRoleRoot() : fla.getTreePath(treeRoot);
        return new Tree(FolderPaths.getPath(root), FolderUtil.enablePermissionFolderTree()
                ? AirportContext.context().getFolderManager().getRestrictedNodes(airportRole.getId()) : new ArrayList<>());
    }
}
