package se.c2.web.folder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreePath;

import se.c2.business.entity.tree.TreeModelFactory;
import se.c2.business.entity.tree.TreeUtils;
import se.c2.business.entity.tree.XMTreeNode;
import se.c2.business.hierarchy.FileLibraryAdmin;

/**
 * The two forms of a folder's path: the id path ("1.5.17") and the display path of the folders'
 * names ("\Archive\Pictures\Summer"). A path's components are folders or folder ids.
 */
public class FolderPaths {

    public static String getPathToDisplay(TreePath path) {
        StringBuilder text = new StringBuilder();
        for (Object component : path.getPath()) {
            XMTreeNode node = component instanceof XMTreeNode ? (XMTreeNode) component
                    : TreeModelFactory.getInstance((Integer) component, FileLibraryAdmin.FILE_LIBRARY);
            text.append('\\').append(node.getName());
        }
        return text.toString();
    }

    public static String getPath(TreePath path) {
        return TreeUtils.toString(path, ".");
    }

    /** The id of the path's last folder. */
    public static String getLastFolderId(String idPath) {
        return idPath.substring(idPath.lastIndexOf('.') + 1);
    }

    /** The id path of each path with its display path, in the paths' order. */
    public static Map<String, String> getPathIdsAndNames(List<TreePath> paths) {
        Map<String, String> idsAndNames = new LinkedHashMap<>();
        for (TreePath path : paths) {
            idsAndNames.put(getPath(path), getPathToDisplay(path));
        }
        return idsAndNames;
    }

    /** The display path of the id path's folders. */
    public static String getPathNameToDisplay(String idPath) {
        return getPathToDisplay(new FileLibraryAdmin().getTreePath(idPath));
    }
}
