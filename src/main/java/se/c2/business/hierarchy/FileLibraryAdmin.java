package se.c2.business.hierarchy;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import se.c2.AirportContext;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.tree.TreeModelFactory;
import se.c2.business.entity.tree.TreeUtils;
import se.c2.business.entity.tree.XMTreeNode;
import se.c2.business.entity.tree.dbimp.XMDBTreeNode;
import se.c2.business.entity.user.role.Role;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;

/**
 * The folder library: the whole tree, or as a role sees it from its root folder. Paths are id
 * paths from the root ("1.5.17"); assets lie in folders through AssetNode(dataId, nodeId).
 */
public class FileLibraryAdmin {

    /** The type of the library's tree. */
    public static final String FILE_LIBRARY = "Asset";

    private final Role role;

    public FileLibraryAdmin() {
        this(null);
    }

    public FileLibraryAdmin(Role role) {
        this.role = role;
    }

    /** The tree below the role's root folder (the whole tree without a role). */
    public TreeModel getTreeModel() {
        return TreeModelFactory.getTreeModel(rootId(), FILE_LIBRARY);
    }

    /** The folders from the root to the role's root folder. */
    public TreePath getRoleRoot() {
        return path(rootId());
    }

    private int rootId() {
        return role == null ? TreeModelFactory.ROOT : AirportContext.context().getRoleManager().getFolderRoot(role.getId());
    }

    /** The folders of the id path, root first. */
    public TreePath getTreePath(String idPath) {
        if (idPath == null || !idPath.matches("\\d+(\\.\\d+)*")) {
            throw new PathHierarchyException("folderNotFound");
        }
        TreePath path = path(Integer.parseInt(idPath.substring(idPath.lastIndexOf('.') + 1)));
        if (!TreeUtils.toString(path, ".").equals(idPath)) {
            throw new PathHierarchyException("folderNotFound");
        }
        return path;
    }

    private static TreePath path(int nodeId) {
        List<XMTreeNode> nodes = XMDBTreeNode.getPathNodes(nodeId);
        if (nodes.isEmpty()) {
            throw new PathHierarchyException("folderNotFound");
        }
        return new TreePath(nodes.toArray());
    }

    /** The paths of the folders the asset lies in. */
    public List<TreePath> getTreePaths(Asset asset) {
        StatementBundle query = new StatementBundle("SELECT nodeId FROM AssetNode WHERE dataId=? ORDER BY nodeId");
        query.addValue(asset.getAssetId());
        List<TreePath> paths = new ArrayList<>();
        for (Integer nodeId : ids(query, "nodeId")) {
            paths.add(path(nodeId));
        }
        return paths;
    }

    /** The asset leaves the old folders that are not among the new ones and enters the new ones it is not in. */
    public void updateAsset(Asset asset, List<TreePath> newPaths, List<TreePath> oldPaths) {
        StatementBundle batch = new StatementBundle();
        for (TreePath old : oldPaths) {
            if (!newPaths.contains(old)) {
                StatementBundle delete = new StatementBundle("DELETE FROM AssetNode WHERE dataId=? AND nodeId=?");
                delete.addValue(asset.getAssetId());
                delete.addValue(((XMTreeNode) old.getLastPathComponent()).getId());
                batch.merge(delete);
            }
        }
        for (TreePath path : newPaths) {
            if (!oldPaths.contains(path)) {
                StatementBundle insert = new StatementBundle("INSERT INTO AssetNode (dataId, nodeId) VALUES (?, ?)");
                insert.addValue(asset.getAssetId());
                insert.addValue(((XMTreeNode) path.getLastPathComponent()).getId());
                batch.merge(insert);
            }
        }
        AirportContext.context().getBroker().executeQuery(batch);
    }

    /** Makes the source folder the last child of the destination folder; returns the moved folder. */
    public XMTreeNode moveNode(String destinationPath, String sourcePath) {
        TreePath destination = getTreePath(destinationPath);
        TreePath source = getTreePath(sourcePath);
        if (source.isDescendant(destination)) {
            throw new OperationHierarchyException("folderMoveIntoItself");
        }
        XMTreeNode node = (XMTreeNode) source.getLastPathComponent();
        node.moveTo((XMTreeNode) destination.getLastPathComponent());
        return node;
    }

    /**
     * Removes the folder with the folders below it. Of the given assets (those that lay in it),
     * the ones left in no folder go to the trash, from where emptying the trash deletes them.
     */
    public void deleteNode(XMTreeNode node, List<Integer> assetIds, String user) {
        if (node.getParent() == null) {
            throw new OperationHierarchyException("folderRootNotRemovable");
        }
        node.delete();
        for (Integer assetId : assetIds) {
            StatementBundle toTrash = new StatementBundle("INSERT INTO AssetNode (dataId, nodeId) SELECT ?, nodeId FROM NodeTable"
                    + " WHERE type='AssetTrash' AND NOT EXISTS (SELECT 1 FROM AssetNode WHERE dataId=?)");
            toTrash.addValue(assetId);
            toTrash.addValue(assetId);
            AirportContext.context().getBroker().executeQuery(toTrash);
        }
    }

    /** The ids of the assets in the folder and the folders below it. */
    public List<Integer> getAssetsIdByNodeType(int nodeId) {
        StatementBundle query = new StatementBundle("SELECT DISTINCT AN.dataId FROM NodeTable NT1, NodeTable NT2, AssetNode AN"
                + " WHERE NT1.leftSet BETWEEN NT2.leftSet AND NT2.rigthSet AND NT1.nodeId=AN.nodeId AND NT2.nodeId=?");
        query.addValue(nodeId);
        return ids(query, "dataId");
    }

    private static List<Integer> ids(StatementBundle query, String column) {
        List<Integer> ids = new ArrayList<>();
        for (RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query); rows.hasNext(); rows.next()) {
            ids.add(((Number) rows.getElement(column)).intValue());
        }
        return ids;
    }
}
