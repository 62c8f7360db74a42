package se.c2.business.entity.tree;

import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreeNode;

import se.c2.business.entity.asset.Asset;
import se.c2.business.util.SWDate;
import se.c2.data.access.StatementBundle;

/**
 * A folder of the tree (a row of NodeTable), equal to another of the same id. Its children, parent
 * and path are read from the store each time they are asked for.
 */
public abstract class XMTreeNode implements NestedTreeNode, TreeNode, Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int fatherId;
    private final Type type;
    private String name;
    private String description = "";
    private SWDate created;
    private String user;
    private int leafAssetId;
    private int leftSet;
    private int rightSet;

    protected XMTreeNode(String type, String name) {
        this.type = new Type(type);
        this.name = name;
    }

    /** Gives the node its stored id and father. */
    protected static void stored(XMTreeNode node, int id, int fatherId) {
        node.id = id;
        node.fatherId = fatherId;
    }

    @Override
    public int getId() {
        return id;
    }

    public int getFatherId() {
        return fatherId;
    }

    /** The nested set's left value (NodeTable.leftSet). */
    public int getLeftSet() {
        return leftSet;
    }

    public void setLeftSet(int leftSet) {
        this.leftSet = leftSet;
    }

    /** The nested set's right value (NodeTable.rigthSet). */
    public int getRightSet() {
        return rightSet;
    }

    public void setRightSet(int rightSet) {
        this.rightSet = rightSet;
    }

    /** How deep the node lies: 0 the root, 1 its children, ... */
    public int getTreeSize() {
        return getPath().getPathCount() - 1;
    }

    /** The INSERT that recreates the node in NodeTable; with "nodeId" in the parameters it keeps that id. */
    public StatementBundle save(Map<String, Object> parameters) {
        boolean keepId = parameters.containsKey("nodeId");
        StatementBundle insert = new StatementBundle("INSERT INTO NodeTable (" + (keepId ? "nodeId, " : "")
                + "fatherId, leftSet, rigthSet, name, type, description, created, [user]) VALUES (" + (keepId ? "?, " : "")
                + "?, ?, ?, ?, ?, ?, ?, ?)");
        if (keepId) {
            insert.addValue((Integer) parameters.get("nodeId"));
        }
        insert.addValue(fatherId);
        insert.addValue(leftSet);
        insert.addValue(rightSet);
        insert.addValue(name);
        insert.addValue(type.getName());
        insert.addValue(description);
        insert.addValue(created == null ? null : created.toString());
        insert.addValue(user);
        return insert;
    }

    public Type getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public SWDate getCreated() {
        return created;
    }

    public void setCreated(SWDate created) {
        this.created = created;
    }

    /** The login of the folder's owner. */
    public String getUser() {
        return user;
    }

    public void setUser(String login) {
        this.user = login;
    }

    /** The asset a leaf node (type "AssetLeaf") stands for. */
    public void setLeaf(Asset asset) {
        this.leafAssetId = asset.getAssetId();
    }

    /** The stored child of this name, or null. */
    public XMTreeNode getChild(String childName) {
        return getChildInstance(id, type.getName(), childName);
    }

    /** The children in their order. */
    public abstract List<XMTreeNode> getChildren();

    /** The ids from the root to this folder. */
    public abstract XMTreePath getPath();

    /** The stored node of this name and tree type under the father, or null. */
    public abstract XMTreeNode getChildInstance(int fatherId, String childType, String childName);

    /** Stores the node as this folder's last child and gives it its id. */
    public abstract void addChild(XMTreeNode child);

    /** Stores the name and description. */
    public abstract void updateMe();

    /** Makes this folder, with what lies below it, the last child of the destination. */
    public abstract void moveTo(XMTreeNode destination);

    /** Removes this folder, the folders below it and their links to assets. */
    public abstract void delete();

    @Override
    public Enumeration<XMTreeNode> children() {
        return Collections.enumeration(getChildren());
    }

    @Override
    public TreeNode getChildAt(int childIndex) {
        return getChildren().get(childIndex);
    }

    @Override
    public int getIndex(TreeNode node) {
        return getChildren().indexOf(node);
    }

    @Override
    public boolean getAllowsChildren() {
        return true;
    }

    @Override
    public boolean isLeaf() {
        return getChildCount() == 0;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof XMTreeNode && ((XMTreeNode) other).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }

    /** The kind of node: "Asset" a folder, "AssetTrash" the trash. */
    public static final class Type implements Serializable {

        private static final long serialVersionUID = 1L;

        private final String name;

        Type(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
