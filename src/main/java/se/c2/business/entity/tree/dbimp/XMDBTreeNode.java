/*
 * Keeps the folder tree in NodeTable as nested sets and implements the XMTreeNode operations as
 * SQL against it. Lookups build a query and pass it to load, which turns each row into a node with
 * its stored id, father, sets and created date. Structural changes (addChild, moveTo, delete)
 * first read the node's current leftSet and rigthSet from the store through sets(). They then send
 * one batch of updates that shift the other rows' sets, using shift() for the repeated "add to a
 * column above a bound" step. fatherId is kept alongside the sets, so children and child counts
 * are found by father, while paths and descendants are found by set ranges.
 */
package se.c2.business.entity.tree.dbimp;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreeNode;

import se.c2.AirportContext;
import se.c2.business.entity.tree.XMTreeNode;
import se.c2.business.entity.tree.XMTreePath;
import se.c2.business.util.SWDate;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;
import se.c2.data.implementation.PersistenceBroker;

/**
 * A folder stored in NodeTable. The tree is kept as nested sets: a node's descendants are the rows
 * whose leftSet lies between its leftSet and its rigthSet. A tree's node types begin with the
 * tree's type ("Asset": folders "Asset", the trash "AssetTrash").
 */
public class XMDBTreeNode extends XMTreeNode {

    private static final long serialVersionUID = 1L;

    private static final String SELECT = "SELECT n.nodeId, n.fatherId, n.name, n.type, n.description, n.created, n.[user], n.leftSet, n.rigthSet"
            + " FROM NodeTable n ";

    public XMDBTreeNode(String type, String name) {
        super(type, name);
    }

    /** The stored node of this id in the tree of this type, or null. */
    public static XMDBTreeNode getInstance(int id, String type) {
        // The type is matched as a case-insensitive prefix. "Asset" therefore finds both "Asset"
        // and "AssetTrash" nodes, and an empty type matches any node.
        StatementBundle query = new StatementBundle(SELECT + "WHERE n.nodeId=? AND UPPER(n.type) LIKE UPPER(?)");
        query.addValue(id);
        query.addValue(type + "%");
        List<XMTreeNode> nodes = load(query);
        return nodes.isEmpty() ? null : (XMDBTreeNode) nodes.get(0);
    }

    /** The node of this id and its ancestors, root first; empty when there is no such node. */
    public static List<XMTreeNode> getPathNodes(int id) {
        // Ancestors are the rows whose range encloses the node's range, and the node itself
        // matches too, since the comparisons are inclusive. Sorting by leftSet puts the root
        // first, because an enclosing range always starts further left.
        StatementBundle query = new StatementBundle(SELECT + "JOIN NodeTable c ON n.leftSet<=c.leftSet AND n.rigthSet>=c.rigthSet"
                + " WHERE c.nodeId=? ORDER BY n.leftSet");
        query.addValue(id);
        return load(query);
    }

    private static List<XMTreeNode> load(StatementBundle query) {
        List<XMTreeNode> nodes = new ArrayList<>();
        for (RowSet rows = broker().executeRetrieveQuery(query); rows.hasNext(); rows.next()) {
            XMDBTreeNode node = new XMDBTreeNode((String) rows.getElement("type"), (String) rows.getElement("name"));
            stored(node, number(rows, "nodeId"), number(rows, "fatherId"));
            node.setDescription((String) rows.getElement("description"));
            node.setUser((String) rows.getElement("user"));
            node.setLeftSet(number(rows, "leftSet"));
            node.setRightSet(number(rows, "rigthSet"));
            // The created column may come back as a Date or a LocalDateTime. Any other type,
            // including null, leaves created unset.
            Object created = rows.getElement("created");
            if (created instanceof Date) {
                node.setCreated(new SWDate(((Date) created).getTime()));
            } else if (created instanceof LocalDateTime) {
                node.setCreated(new SWDate((LocalDateTime) created));
            }
            nodes.add(node);
        }
        return nodes;
    }

    @Override
    public List<XMTreeNode> getChildren() {
        // Children are found by fatherId. Ordering by leftSet gives their left-to-right order in
        // the nested sets.
        StatementBundle query = new StatementBundle(SELECT + "WHERE n.fatherId=? ORDER BY n.leftSet");
        query.addValue(getId());
        return load(query);
    }

    @Override
    public int getChildCount() {
        StatementBundle query = new StatementBundle("SELECT COUNT(*) AS children FROM NodeTable WHERE fatherId=?");
        query.addValue(getId());
        // Counts direct children by fatherId, without loading them. isLeaf relies on this count.
        return number(broker().executeRetrieveQuery(query), "children");
    }

    @Override
    public TreeNode getParent() {
        // A father id of 0 marks the root. The empty type makes getInstance match the parent
        // whatever its type.
        return getFatherId() == 0 ? null : getInstance(getFatherId(), "");
    }

    @Override
    public XMTreePath getPath() {
        List<Integer> ids = new ArrayList<>();
        for (XMTreeNode node : getPathNodes(getId())) {
            ids.add(node.getId());
        }
        return new XMTreePath(ids.toArray());
    }

    @Override
    public XMTreeNode getChildInstance(int fatherId, String childType, String childName) {
        StatementBundle query = new StatementBundle(SELECT + "WHERE n.fatherId=? AND UPPER(n.type) LIKE UPPER(?) AND n.name=?");
        query.addValue(fatherId);
        query.addValue(childType + "%");
        query.addValue(childName);
        List<XMTreeNode> nodes = load(query);
        return nodes.isEmpty() ? null : nodes.get(0);
    }

    @Override
    public void addChild(XMTreeNode child) {
        // The new child goes just inside this node's right edge, making it the last child. For
        // example, with this node at 1..4 and one child at 2..3, the child is placed at 4..5 and
        // this node grows to 1..6.
        int right = sets()[1];
        // rigthSet uses >= so this node's own right edge moves too. leftSet uses a strict > bound,
        // so nodes to the left and the ancestors' left edges stay put.
        StatementBundle batch = new StatementBundle("UPDATE NodeTable SET rigthSet=rigthSet+2 WHERE rigthSet>=?");
        batch.addValue(right);
        batch.merge(shift("leftSet", 2, right));
        StatementBundle insert = new StatementBundle("INSERT INTO NodeTable (fatherId, leftSet, rigthSet, name, type,"
                + " description, created, [user]) VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
        insert.addValue(getId());
        insert.addValue(right);
        insert.addValue(right + 1);
        insert.addValue(child.getName());
        insert.addValue(child.getType().getName());
        insert.addValue(child.getDescription());
        insert.addValue(child.getCreated() == null ? null : child.getCreated().toString());
        insert.addValue(child.getUser());
        batch.merge(insert);
        broker().executeQuery(batch);
        // Once the batch has run, the new row is the only one whose leftSet equals the old right
        // edge, which is how its generated id is found.
        StatementBundle query = new StatementBundle("SELECT nodeId FROM NodeTable WHERE leftSet=?");
        query.addValue(right);
        // Gives the passed-in child its new id and this node as father.
        stored(child, number(broker().executeRetrieveQuery(query), "nodeId"), getId());
    }

    @Override
    public void updateMe() {
        broker().executeQuery(update(Collections.emptyMap()));
    }

    /** The UPDATE of the node's name and description; with "ReIndex" in the map, of its leftSet and rigthSet. */
    public StatementBundle update(Map<String, String> parameters) {
        StatementBundle update;
        // With "ReIndex", the in-memory leftSet and rightSet are written back as they are, without
        // re-reading the store. Without it, only the name and description change.
        if (parameters.containsKey("ReIndex")) {
            update = new StatementBundle("UPDATE NodeTable SET leftSet=?, rigthSet=? WHERE nodeId=?");
            update.addValue(getLeftSet());
            update.addValue(getRightSet());
        } else {
            update = new StatementBundle("UPDATE NodeTable SET name=?, description=? WHERE nodeId=?");
            update.addValue(getName());
            update.addValue(getDescription());
        }
        update.addValue(getId());
        return update;
    }

    @Override
    public void moveTo(XMTreeNode destination) {
        int[] sets = sets();
        int left = sets[0];
        int right = sets[1];
        int width = right - left + 1;
        int destinationRight = ((XMDBTreeNode) destination).sets()[1];
        // When the destination lies to the right, closing the gap left by the moved subtree first
        // lowers its right edge by the width. For example, moving 3..4 under a node ending at 9
        // gives a target of 7, while moving 7..8 under a node ending at 5 gives a target of 5.
        int target = destinationRight > right ? destinationRight - width : destinationRight;
        // the subtree is set aside with negated sets, the gap it leaves is closed and one opened
        // at the end of the destination's children, then the subtree is put there
        StatementBundle batch = new StatementBundle("UPDATE NodeTable SET leftSet=-leftSet, rigthSet=-rigthSet"
                + " WHERE leftSet BETWEEN ? AND ?");
        // Negated rows fall below every positive bound, so the four shifts that follow leave the
        // moved subtree alone.
        batch.addValue(left);
        batch.addValue(right);
        batch.merge(shift("leftSet", -width, right));
        batch.merge(shift("rigthSet", -width, right));
        // Opens a gap of the subtree's width starting at target. Bounds of target-1 move rows that
        // start or end at or after target, including the destination's right edge.
        batch.merge(shift("leftSet", width, target - 1));
        batch.merge(shift("rigthSet", width, target - 1));
        StatementBundle place = new StatementBundle("UPDATE NodeTable SET leftSet=?-leftSet, rigthSet=?-rigthSet WHERE leftSet<0");
        // Because the rows are negated, target-left minus a negated value restores it shifted by
        // target-left. For example, with left 3 and target 7, the old 3..4 becomes 7..8.
        place.addValue(target - left);
        place.addValue(target - left);
        batch.merge(place);
        StatementBundle father = new StatementBundle("UPDATE NodeTable SET fatherId=? WHERE nodeId=?");
        father.addValue(destination.getId());
        father.addValue(getId());
        batch.merge(father);
        broker().executeQuery(batch);
        // Only the id and father are updated in memory; this object's leftSet and rightSet still
        // hold the values from when it was loaded.
        stored(this, getId(), destination.getId());
    }

    @Override
    public void delete() {
        int[] sets = sets();
        int width = sets[1] - sets[0] + 1;
        // The asset links are removed while the folder rows still exist, because the subquery
        // finds the folders by their set range.
        StatementBundle batch = new StatementBundle("DELETE FROM AssetNode WHERE nodeId IN"
                + " (SELECT nodeId FROM NodeTable WHERE leftSet BETWEEN ? AND ?)");
        batch.addValue(sets[0]);
        batch.addValue(sets[1]);
        StatementBundle nodes = new StatementBundle("DELETE FROM NodeTable WHERE leftSet BETWEEN ? AND ?");
        nodes.addValue(sets[0]);
        nodes.addValue(sets[1]);
        batch.merge(nodes);
        // Closes the gap: every edge to the right drops by the width. For example, deleting 3..4
        // lowers an enclosing 1..10 to 1..8.
        batch.merge(shift("rigthSet", -width, sets[1]));
        batch.merge(shift("leftSet", -width, sets[1]));
        broker().executeQuery(batch);
    }

    /** The stored leftSet and rigthSet. */
    private int[] sets() {
        // Reads the current stored values rather than the fields set at load. Inserts, moves and
        // deletes on other nodes shift sets in the store but not in nodes already loaded.
        StatementBundle query = new StatementBundle("SELECT leftSet, rigthSet FROM NodeTable WHERE nodeId=?");
        query.addValue(getId());
        RowSet rows = broker().executeRetrieveQuery(query);
        return new int[] {number(rows, "leftSet"), number(rows, "rigthSet")};
    }

    /** Adds the amount to the column where it is above the bound. */
    private static StatementBundle shift(String column, int amount, int bound) {
        // The column name is spliced into the SQL and only the amount and bound are bound. Callers
        // pass either "leftSet" or "rigthSet".
        StatementBundle update = new StatementBundle("UPDATE NodeTable SET " + column + "=" + column + "+? WHERE " + column + ">?");
        update.addValue(amount);
        update.addValue(bound);
        return update;
    }

    private static int number(RowSet rows, String column) {
        return ((Number) rows.getElement(column)).intValue();
    }

    private static PersistenceBroker broker() {
        return AirportContext.context().getBroker();
    }
}
