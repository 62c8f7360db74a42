package se.c2.business.hierarchy;

/**
 * A move or delete that the tree does not allow.
 */
public class OperationHierarchyException extends HierarchyException {

    private static final long serialVersionUID = 1L;

    public OperationHierarchyException(String code) {
        super(code);
    }
}
