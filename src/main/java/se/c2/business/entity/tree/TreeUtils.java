package se.c2.business.entity.tree;

import javax.swing.tree.TreePath;

import se.c2.business.entity.tree.dbimp.XMDBTreeNode;

/**
 * Id paths of the folder tree.
 */
public class TreeUtils {

    /** The ids of the path's folders (nodes or ids) joined by the separator, as "1.5.17". */
    public static String toString(TreePath path, String separator) {
        StringBuilder text = new StringBuilder();
        for (Object component : path.getPath()) {
            text.append(text.length() == 0 ? "" : separator);
            text.append(component instanceof NestedTreeNode ? ((NestedTreeNode) component).getId() : component);
        }
        return text.toString();
    }

    /** The folders from the root to the last folder of the id path ("1.5.17"). */
    public static TreePath toTreePath(String idPath) {
        return new TreePath(XMDBTreeNode.getPathNodes(Integer.parseInt(idPath.substring(idPath.lastIndexOf('.') + 1))).toArray());
    }
}
