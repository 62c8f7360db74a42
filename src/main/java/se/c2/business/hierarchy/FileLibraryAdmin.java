package se.c2.business.hierarchy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import se.c2.AirportContext;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.tree.NestedTreeNode;
import se.c2.business.entity.tree.TreeModelFactory;
import se.c2.business.entity.tree.TreeUtils;
import se.c2.business.entity.tree.XMTreeNode;
import se.c2.business.entity.tree.dbimp.XMDBTreeNode;
import se.c2.business.entity.user.role.Role;
import se.c2.business.util.SWDate;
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
                delete.addValue(nodeId(old));
                batch.merge(delete);
            }
        }
        for (TreePath path : newPaths) {
            if (!oldPaths.contains(path)) {
                StatementBundle insert = new StatementBundle("INSERT INTO AssetNode (dataId, nodeId) VALUES (?, ?)");
                insert.addValue(asset.getAssetId());
                insert.addValue(nodeId(path));
                batch.merge(insert);
            }
        }
        AirportContext.context().getBroker().executeQuery(batch);
    }

    /** The id of the path's last folder, the path made of folders or of folder ids (XMTreePath). */
    private static int nodeId(TreePath path) {
        Object last = path.getLastPathComponent();
        return last instanceof NestedTreeNode ? ((NestedTreeNode) last).getId() : (Integer) last;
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

    /** Puts the asset in the folder too, unless it lies there already. */
    public void copySingleAsset(int assetId, int nodeId) {
        new Asset(assetId).addFolders(Collections.singletonList(new TreePath(nodeId)));
    }

    /**
     * Copies the source folder with the folders below it as the last child of the destination;
     * withAssets puts the assets of each folder in its copy too.
     */
    public void copyFolderStructure(String sourcePath, String destinationPath, boolean withAssets) {
        TreePath source = getTreePath(sourcePath);
        TreePath destination = getTreePath(destinationPath);
        if (source.isDescendant(destination)) {
            throw new OperationHierarchyException("folderCopyIntoItself");
        }
        copy((XMTreeNode) source.getLastPathComponent(), (XMTreeNode) destination.getLastPathComponent(), withAssets);
    }

    private void copy(XMTreeNode folder, XMTreeNode destination, boolean withAssets) {
        XMTreeNode copy = TreeModelFactory.createInstance(folder.getType().getName(), folder.getName());
        copy.setDescription(folder.getDescription());
        copy.setCreated(new SWDate(System.currentTimeMillis()));
        copy.setUser(folder.getUser());
        destination.addChild(copy);
        if (withAssets) {
            StatementBundle assets = new StatementBundle("INSERT INTO AssetNode (dataId, nodeId) SELECT dataId, ? FROM AssetNode WHERE nodeId=?");
            assets.addValue(copy.getId());
            assets.addValue(folder.getId());
            AirportContext.context().getBroker().executeQuery(assets);
        }
        for (XMTreeNode child : folder.getChildren()) {
            copy(child, copy, withAssets);
        }
    }

    /** Whether the asset lies in the folder of this id. */
    public boolean assetExists(String nodeId, String assetId) {
        StatementBundle query = new StatementBundle("SELECT dataId FROM AssetNode WHERE nodeId=? AND dataId=?");
        query.addValue(Integer.parseInt(nodeId));
        query.addValue(Integer.parseInt(assetId));
        return AirportContext.context().getBroker().executeRetrieveQuery(query).hasNext();
    }

    /** The first folder of this node type, as "AssetTrash" for the trash. */
    public NestedTreeNode getNodeByType(String type) {
        StatementBundle query = new StatementBundle("SELECT nodeId FROM NodeTable WHERE type=? ORDER BY leftSet");
        query.addValue(type);
        List<Integer> nodeIds = ids(query, "nodeId");
        if (nodeIds.isEmpty()) {
            throw new PathHierarchyException("folderNotFound");
        }
        return TreeModelFactory.getInstance(nodeIds.get(0), type);
    }

    /** The trash of the library. */
    public static XMTreeNode getTrash() {
        return (XMTreeNode) new FileLibraryAdmin().getNodeByType(FILE_LIBRARY + "Trash");
    }

    /**
     * The number of folders the asset lies in once those below the node are merged into it (its
     * folders, and the node when it lies only below it), or 0 unless it lies where the filters
     * ask: with inTree 1 in the node or a folder below it, with inSubFolders 1 in a folder below
     * it, with elsewhere 1 in a folder outside it (0: no matter).
     */
    public int assetSizeByFilterId(Integer assetId, int nodeId, int inTree, int inSubFolders, int elsewhere) {
        StatementBundle query = new StatementBundle("SELECT COUNT(*) AS folders,"
                + " SUM(CASE WHEN AN.nodeId=N.nodeId THEN 1 ELSE 0 END) AS inNode,"
                + " SUM(CASE WHEN AN.nodeId<>N.nodeId AND F.leftSet BETWEEN N.leftSet AND N.rigthSet THEN 1 ELSE 0 END) AS below"
                + " FROM AssetNode AN JOIN NodeTable F ON F.nodeId=AN.nodeId JOIN NodeTable N ON N.nodeId=? WHERE AN.dataId=?");
        query.addValue(nodeId);
        query.addValue(assetId);
        RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
        int folders = ((Number) rows.getElement("folders")).intValue();
        int inNode = folders == 0 ? 0 : ((Number) rows.getElement("inNode")).intValue();
        int below = folders == 0 ? 0 : ((Number) rows.getElement("below")).intValue();
        boolean found = (inTree == 0 || inNode + below > 0) && (inSubFolders == 0 || below > 0)
                && (elsewhere == 0 || folders > inNode + below);
        return found ? folders + (inNode == 0 && below > 0 ? 1 : 0) : 0;
    }

    /** Takes the asset out of all its folders. */
    public void deleteAssetsByAssetId(Integer assetId) {
        StatementBundle delete = new StatementBundle("DELETE FROM AssetNode WHERE dataId=?");
        delete.addValue(assetId);
        AirportContext.context().getBroker().executeQuery(delete);
    }

    private static List<Integer> ids(StatementBundle query, String column) {
        List<Integer> ids = new ArrayList<>();
        for (RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query); rows.hasNext(); rows.next()) {
            ids.add(((Number) rows.getElement(column)).intValue());
        }
        return ids;
    }
}
