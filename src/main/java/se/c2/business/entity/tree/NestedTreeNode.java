package se.c2.business.entity.tree;

/**
 * A node of a tree kept as nested sets (NodeTable leftSet..rigthSet), known by its id.
 */
public interface NestedTreeNode {

    int getId();
}
