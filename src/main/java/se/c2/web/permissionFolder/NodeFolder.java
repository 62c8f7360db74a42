package se.c2.web.permissionFolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder as the permission tree shows it, with its children; ordered by name.
 */
public class NodeFolder implements Comparable<NodeFolder> {

    private final int nodeid;
    private final String name;
    private final List<NodeFolder> children = new ArrayList<>();

    public NodeFolder(int nodeid, String name) {
        this.nodeid = nodeid;
        this.name = name;
    }

    public int getNodeid() {
        return nodeid;
    }

    public String getName() {
        return name;
    }

    public List<NodeFolder> getChildren() {
        return children;
    }

    /** The folder's icon; folders have none of their own. */
    public String getImage() {
        return null;
    }

    @Override
    public int compareTo(NodeFolder other) {
        return name.compareToIgnoreCase(other.name);
    }
}
