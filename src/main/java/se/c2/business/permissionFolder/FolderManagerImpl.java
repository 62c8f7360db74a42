/*
 * Reads and replaces a role's restricted folders in RoleRestrictedNode, and builds folder trees
 * from NodeTable, which holds each folder as a nested-set range from leftSet to rigthSet. A folder
 * lies below another exactly when its leftSet falls inside the other's range, so each subtree
 * lookup is a single range join.
 */
package se.c2.business.permissionFolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.c2.AirportContext;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;
import se.c2.web.permissionFolder.NodeFolder;

/**
 * Restricted folders kept in RoleRestrictedNode(roleId, nodeId).
 */
public class FolderManagerImpl implements FolderManager {

    @Override
    public List<Integer> getRestrictedNodes(int roleId) {
        StatementBundle query = new StatementBundle("SELECT nodeId FROM RoleRestrictedNode WHERE roleId=?");
        query.addValue(roleId);
        List<Integer> ids = new ArrayList<>();
        for (RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query); rows.hasNext(); rows.next()) {
            // Ids are read as Number and narrowed to int, whatever numeric type the driver
            // returns.
            ids.add(((Number) rows.getElement("nodeId")).intValue());
        }
        return ids;
    }

    @Override
    public String[] getRestrictedChildNodes(int roleId, int nodeId) {
        // r is a restricted folder of the role lying in node t's subtree, t itself included; n is
        // r or any folder below it. DISTINCT drops repeats where restricted ranges nest: t [1,10]
        // with restricted [2,9] and [3,4] yields node 3 once.
        StatementBundle query = new StatementBundle("SELECT DISTINCT n.nodeId FROM RoleRestrictedNode x"
                + " JOIN NodeTable r ON r.nodeId=x.nodeId JOIN NodeTable t ON t.nodeId=?"
                + " JOIN NodeTable n ON n.leftSet BETWEEN r.leftSet AND r.rigthSet"
                + " WHERE x.roleId=? AND r.leftSet BETWEEN t.leftSet AND t.rigthSet");
        query.addValue(nodeId);
        query.addValue(roleId);
        List<String> ids = new ArrayList<>();
        for (RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query); rows.hasNext(); rows.next()) {
            ids.add(rows.getElement("nodeId").toString());
        }
        return ids.toArray(new String[0]);
    }

    @Override
    public List<NodeFolder> getFolder(int rootId) {
        // The strict comparisons leave the root out, and ordering by leftSet reads each parent
        // before its children, so the father lookup below finds the parent already in the map.
        StatementBundle query = new StatementBundle("SELECT n.nodeId, n.fatherId, n.name FROM NodeTable n"
                + " JOIN NodeTable r ON n.leftSet > r.leftSet AND n.leftSet < r.rigthSet WHERE r.nodeId=? ORDER BY n.leftSet");
        query.addValue(rootId);
        Map<Integer, NodeFolder> folders = new HashMap<>();
        List<NodeFolder> top = new ArrayList<>();
        for (RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query); rows.hasNext(); rows.next()) {
            NodeFolder folder = new NodeFolder(((Number) rows.getElement("nodeId")).intValue(), (String) rows.getElement("name"));
            folders.put(folder.getNodeid(), folder);
            // A folder whose father is not in the map, a direct child of the root, goes to the top
            // list.
            NodeFolder father = folders.get(((Number) rows.getElement("fatherId")).intValue());
            (father == null ? top : father.getChildren()).add(folder);
        }
        return top;
    }

    @Override
    public void updateRestrictedNodes(int roleId, String[] nodeIds) {
        // The delete and all inserts run as one bundle, replacing the role's whole set; null or
        // empty ids leave the role with no restricted folders. A non-numeric id throws
        // NumberFormatException before anything runs.
        StatementBundle update = new StatementBundle("DELETE FROM RoleRestrictedNode WHERE roleId=?");
        update.addValue(roleId);
        for (String nodeId : nodeIds == null ? new String[0] : nodeIds) {
            StatementBundle insert = new StatementBundle("INSERT INTO RoleRestrictedNode (roleId, nodeId) VALUES (?, ?)");
            insert.addValue(roleId);
            insert.addValue(Integer.valueOf(nodeId));
            update.merge(insert);
        }
        AirportContext.context().getBroker().executeQuery(update);
    }
}
