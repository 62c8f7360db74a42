package se.c2.web.permissionFolder.util;

import se.c2.util.resources.RM;

/**
 * Restricted folders: whether roles are kept from seeing theirs, and the ids of the permission tree.
 */
public class FolderUtil {

    /** Settings/permissionFolderTree=true hides each role's restricted folders. */
    public static boolean enablePermissionFolderTree() {
        return Boolean.parseBoolean(RM.getString("Settings", "permissionFolderTree", "false"));
    }

    /** The folder id of a permission-tree item name: "c_12" gives "12". */
    public static String fixNodeID(String menuName) {
        return menuName.replaceFirst("^c_", "");
    }
}
