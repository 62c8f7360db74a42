package se.c2.business.permissionFolder;

import java.util.List;

import se.c2.web.permissionFolder.NodeFolder;

/**
 * The folders each role may not see (restricted folders), and the folder tree as the permission
 * pages show it.
 */
public interface FolderManager {

    /** The ids of the folders restricted for the role. */
    List<Integer> getRestrictedNodes(int roleId);

    /** The ids of the role's restricted folders below the node, with the folders below them. */
    String[] getRestrictedChildNodes(int roleId, int nodeId);

    /** The folders below the root, each with its children. */
    List<NodeFolder> getFolder(int rootId);

    /** Restricts these folders (ids; none when null) for the role, and no others. */
    void updateRestrictedNodes(int roleId, String[] nodeIds);
}
