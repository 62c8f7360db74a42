/*
 * Tests the folder tree's nested-set columns (leftSet and rigthSet in NodeTable) directly through
 * FileLibraryAdmin and XMTreeNode, without any web page. assertNested and add are shared with
 * FolderJobsTest.
 */
package se.c2.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import se.c2.AirportContext;
import se.c2.business.entity.tree.TreeModelFactory;
import se.c2.business.entity.tree.XMTreeNode;
import se.c2.business.hierarchy.FileLibraryAdmin;
import se.c2.business.hierarchy.OperationHierarchyException;
import se.c2.business.hierarchy.PathHierarchyException;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;

/** The folder tree's rules: nested sets stay nested, paths are checked, moves into itself refused. */
class FolderTreeTest {

    /** Every node lies within its father's sets, and no two sets overlap without nesting. */
    static void assertNested() {
        // Counts children that are not strictly inside their father's interval, or whose own left
        // is not below their right.
        RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(new StatementBundle(
                "SELECT COUNT(*) AS bad FROM NodeTable c JOIN NodeTable f ON f.nodeId=c.fatherId"
                + " WHERE NOT (f.leftSet < c.leftSet AND c.rigthSet < f.rigthSet) OR c.leftSet >= c.rigthSet"));
        assertEquals(0, ((Number) rows.getElement("bad")).intValue());
        // Counts ordered pairs that overlap without nesting or share an endpoint; for example
        // [2,5] and [3,7] overlap because 2 < 3 < 5 < 7.
        rows = AirportContext.context().getBroker().executeRetrieveQuery(new StatementBundle(
                "SELECT COUNT(*) AS bad FROM NodeTable a JOIN NodeTable b ON a.nodeId<>b.nodeId"
                + " WHERE a.leftSet < b.leftSet AND b.leftSet < a.rigthSet AND a.rigthSet < b.rigthSet"
                + " OR a.leftSet = b.leftSet OR a.rigthSet = b.rigthSet OR a.leftSet = b.rigthSet"));
        assertEquals(0, ((Number) rows.getElement("bad")).intValue());
    }

    static XMTreeNode add(XMTreeNode parent, String name) {
        XMTreeNode child = TreeModelFactory.createInstance("Asset", name);
        parent.addChild(child);
        return child;
    }

    @Test
    void setsStayNestedAfterAddMoveAndDelete() {
        WebApp.base();
        FileLibraryAdmin fla = new FileLibraryAdmin();
        // Node 1 is the root; paths are node ids joined by dots from it.
        XMTreeNode root = TreeModelFactory.getInstance(1, "Asset");
        XMTreeNode a = add(root, "A");
        XMTreeNode b = add(a, "B");
        XMTreeNode c = add(root, "C");
        add(b, "D");
        assertNested();
        assertEquals("1." + a.getId() + "." + b.getId(), b.getPath().toString());

        // The first argument is the destination path and the second the source, so B moves under C
        // and keeps its child D.
        XMTreeNode moved = fla.moveNode("1." + c.getId(), "1." + a.getId() + "." + b.getId());
        assertNested();
        assertEquals("1." + c.getId() + "." + b.getId(), moved.getPath().toString());
        assertEquals("D", moved.getChildren().get(0).getName());
        // Moves B back up to the root.
        fla.moveNode("1", "1." + c.getId() + "." + b.getId());
        assertNested();
        // Moving A into itself is refused.
        assertThrows(OperationHierarchyException.class, () -> fla.moveNode("1." + a.getId(), "1." + a.getId()));

        WebApp.sql("INSERT INTO AssetNode (dataId, nodeId) VALUES (?, ?)", 900, b.getId());
        List<Integer> assets = fla.getAssetsIdByNodeType(b.getId());
        // Deleting B with its asset ids moves asset 900's node link to a node of type AssetTrash,
        // as the query below checks.
        fla.deleteNode(TreeModelFactory.getInstance(b.getId(), "Asset"), assets, "admin");
        assertNested();
        assertEquals("AssetTrash", WebApp.value("SELECT type FROM NodeTable WHERE nodeId IN"
                + " (SELECT nodeId FROM AssetNode WHERE dataId=CAST(? AS INT))", "900"));
        // B's path is refused once B is deleted, and a path that puts A under C is refused because
        // A's father is the root.
        assertThrows(PathHierarchyException.class, () -> fla.getTreePath("1." + b.getId()));
        assertThrows(PathHierarchyException.class, () -> fla.getTreePath("1." + c.getId() + "." + a.getId()));
        fla.deleteNode(a, List.of(), "admin");
        fla.deleteNode(c, List.of(), "admin");
        assertNested();
    }
}
