package se.c2.business.entity.tree;

import se.c2.AirportContext;
import se.c2.business.util.SWDate;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;

/**
 * A folder of the tree, a row of NodeTable. The tree is kept as nested sets: a node's descendants
 * are the rows whose leftSet lies between its leftSet and its rigthSet.
 */
public class XMTreeNode {

    private int id;
    private final String type;
    private final String name;
    private String description = "";
    private SWDate created;
    private String user;

    XMTreeNode(String type, String name) {
        this.type = type;
        this.name = name;
    }

    /** The stored node, or null. */
    static XMTreeNode load(StatementBundle query) {
        RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
        if (!rows.hasNext()) {
            return null;
        }
        XMTreeNode node = new XMTreeNode((String) rows.getElement("type"), (String) rows.getElement("name"));
        node.id = ((Number) rows.getElement("nodeId")).intValue();
        return node;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCreated(SWDate created) {
        this.created = created;
    }

    /** The login of the folder's owner. */
    public void setUser(String login) {
        this.user = login;
    }

    /** The stored child of this name, or null. */
    public XMTreeNode getChild(String childName) {
        return getChildInstance(id, type, childName);
    }

    /** The stored node of this name and type (case ignored) under the father, or null. */
    public XMTreeNode getChildInstance(int fatherId, String childType, String childName) {
        StatementBundle query = new StatementBundle(
                "SELECT nodeId, name, type FROM NodeTable WHERE fatherId=? AND UPPER(type)=UPPER(?) AND name=?");
        query.addValue(fatherId);
        query.addValue(childType);
        query.addValue(childName);
        return load(query);
    }

    /** Stores the node as this node's last child. */
    public void addChild(XMTreeNode child) {
        StatementBundle query = new StatementBundle("SELECT rigthSet FROM NodeTable WHERE nodeId=?");
        query.addValue(id);
        int right = ((Number) AirportContext.context().getBroker().executeRetrieveQuery(query).getElement("rigthSet")).intValue();
        StatementBundle batch = new StatementBundle("UPDATE NodeTable SET rigthSet=rigthSet+2 WHERE rigthSet>=?");
        batch.addValue(right);
        StatementBundle moveLeft = new StatementBundle("UPDATE NodeTable SET leftSet=leftSet+2 WHERE leftSet>?");
        moveLeft.addValue(right);
        batch.merge(moveLeft);
        StatementBundle insert = new StatementBundle("INSERT INTO NodeTable (fatherId, leftSet, rigthSet, name, type,"
                + " description, created, [user]) VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
        insert.addValue(id);
        insert.addValue(right);
        insert.addValue(right + 1);
        insert.addValue(child.name);
        insert.addValue(child.type);
        insert.addValue(child.description);
        insert.addValue(child.created == null ? null : child.created.toString());
        insert.addValue(child.user);
        batch.merge(insert);
        AirportContext.context().getBroker().executeQuery(batch);
        child.id = getChild(child.name).id;
    }

    /** Removes the node and everything below it. */
    public void delete() {
        StatementBundle query = new StatementBundle("SELECT leftSet, rigthSet FROM NodeTable WHERE nodeId=?");
        query.addValue(id);
        RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
        int left = ((Number) rows.getElement("leftSet")).intValue();
        int right = ((Number) rows.getElement("rigthSet")).intValue();
        int width = right - left + 1;
        StatementBundle batch = new StatementBundle("DELETE FROM NodeTable WHERE leftSet BETWEEN ? AND ?");
        batch.addValue(left);
        batch.addValue(right);
        StatementBundle moveRight = new StatementBundle("UPDATE NodeTable SET rigthSet=rigthSet-? WHERE rigthSet>?");
        moveRight.addValue(width);
        moveRight.addValue(right);
        batch.merge(moveRight);
        StatementBundle moveLeft = new StatementBundle("UPDATE NodeTable SET leftSet=leftSet-? WHERE leftSet>?");
        moveLeft.addValue(width);
        moveLeft.addValue(right);
        batch.merge(moveLeft);
        AirportContext.context().getBroker().executeQuery(batch);
    }
}
