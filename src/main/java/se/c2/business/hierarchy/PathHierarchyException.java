package se.c2.business.hierarchy;

/**
 * An id path that names no folder of the tree.
 */
public class PathHierarchyException extends HierarchyException {

    private static final long serialVersionUID = 1L;

    public PathHierarchyException(String code) {
        super(code);
    }
}
