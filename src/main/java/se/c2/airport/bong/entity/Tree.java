package se.c2.airport.bong.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import se.c2.business.entity.tree.XMTreeNode;
import se.c2.business.hierarchy.FileLibraryAdmin;

/**
 * A sub-tree of the library that a user walks: its root folder, the folders hidden from the user's
 * role, and the opened path, whose folders show their children.
 */
public class Tree implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String rootPath;
    private final List<Integer> hidden;
    private String pathExtended;

    public Tree(String rootPath, List<Integer> hidden) {
        this.rootPath = rootPath;
        this.hidden = hidden;
        this.pathExtended = rootPath;
    }

    public String getPathExtended() {
        return pathExtended;
    }

    /** Opens the folders of this id path. */
    public void setPathExtended(String path) {
        this.pathExtended = path;
    }

    /** The folders shown, each after its parent. */
    public List<Folder> getFolders() {
        List<Folder> folders = new ArrayList<>();
        XMTreeNode root = (XMTreeNode) new FileLibraryAdmin().getTreePath(rootPath).getLastPathComponent();
        addChildren(folders, root, rootPath, 0);
        return folders;
    }

    private void addChildren(List<Folder> folders, XMTreeNode node, String path, int level) {
        for (XMTreeNode child : node.getChildren()) {
            String childPath = path + "." + child.getId();
            if (!hidden.contains(child.getId())) {
                folders.add(new Folder(child, childPath, level));
                if ((pathExtended + ".").startsWith(childPath + ".")) {
                    addChildren(folders, child, childPath, level + 1);
                }
            }
        }
    }

    /** A folder shown, with its id path and its depth below the root. */
    public static final class Folder {

        private final XMTreeNode node;
        private final String path;
        private final int level;

        Folder(XMTreeNode node, String path, int level) {
            this.node = node;
            this.path = path;
            this.level = level;
        }

        public XMTreeNode getNode() {
            return node;
        }

        public String getPath() {
            return path;
        }

        public int getLevel() {
            return level;
        }
    }
}
