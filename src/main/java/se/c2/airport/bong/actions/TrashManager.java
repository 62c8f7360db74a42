/*
 * Empties the asset trash folder of the file library. emptyTrash finds the trash node by its type
 * and reads the asset ids filed under it. mergeSubFolderAssetsIntoTrash then sorts each id: it
 * either adds it to a delete list or re-files the asset into the trash folder itself.
 * deleteAssetsAndFolders removes the listed assets, clears their related records and then deletes
 * every child folder of the trash node. All steps share one FileLibraryAdmin, which is built from
 * the session user's default role when the manager is constructed, so a logged-in session must
 * exist before `new TrashManager()`.
 */
package se.c2.airport.bong.actions;

import ch.qos.logback.classic.Level;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

import se.c2.AirportContext;
import se.c2.business.delete.DeleteFacade;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.tree.NestedTreeNode;
import se.c2.business.entity.tree.XMTreeNode;
import se.c2.business.entity.tree.dbimp.XMDBTreeNode;
import se.c2.business.entity.user.Session;
import se.c2.business.hierarchy.FileLibraryAdmin;
import se.c2.business.hierarchy.OperationHierarchyException;
import se.c2.business.hierarchy.PathHierarchyException;
import se.c2.engine.Engine;
import se.c2.exceptions.user.ExpiredSessionException;
import se.c2.exceptions.user.FatalSessionException;
import se.c2.migration.AirportUtils;
import se.c2.util.Environments;

public class TrashManager {

    private final FileLibraryAdmin fla = new FileLibraryAdmin(Session.getSession().getUser().getDefaultRole());


    /**
     * Returns true only when the reloaded trash node reported a non-null child list. The result
     * does not reflect whether any asset was deleted. The username is passed on to the
     * confirmation, history and folder-deletion calls.
     */
    public boolean emptyTrash(String username) {
        boolean result = false;
        NestedTreeNode node = fla.getNodeByType("AssetTrash");
        int nodeId = node.getId();
        List<Integer> assetIDs = fla.getAssetsIdByNodeType(nodeId);
        List<Integer> deleteAssetIDs = new ArrayList<Integer>();
        // This path is used only as the single target folder when an asset is re-filed into the
        // trash.
        TreePath trash = FileLibraryAdmin.getTrash().getPath();
        mergeSubFolderAssetsIntoTrash(trash, assetIDs, nodeId, deleteAssetIDs);
        result = deleteAssetsAndFolders(deleteAssetIDs, nodeId, username);
        return result;
    }

    /**
     * Order matters: asset rows are deleted first, then Zoomify data, the delete confirmation and
     * the delete history. Child folders are deleted last. Any exception from getDeleteConfirmation
     * is caught and dropped, so history and folder deletion still run.
     */
    private boolean deleteAssetsAndFolders(List<Integer> deleteAssetIDs, int nodeId, String username)
            throws ExpiredSessionException, OperationHierarchyException, FatalSessionException,
            PathHierarchyException {
        boolean deleteChilden = false;
        for (Integer assetID : deleteAssetIDs) {
            fla.deleteAssetsByAssetId(assetID);
        }

        DeleteFacade deleteFacade = new DeleteFacade();
        deleteFacade.deleteZoomify(deleteAssetIDs);
        try {
            deleteFacade.getDeleteConfirmation(deleteAssetIDs, username);
        } catch (Exception e) {
        }
        AirportContext.context().getAssetManager().processAssetDeleteHistory(deleteAssetIDs, username);

        // The trash node is reloaded as an "Asset" tree node to get its child folders. Each child
        // is deleted together with the asset ids that getAssetsIdByNodeType reports for that
        // child.
        XMTreeNode tn = (XMTreeNode) XMDBTreeNode.getInstance(nodeId, "Asset");
        List<XMTreeNode> children = tn.getChildren();
        if (children != null) {
            List<Integer> filterAssetToDelete = null;
            for (XMTreeNode deleteNode : children) {
                filterAssetToDelete = fla.getAssetsIdByNodeType(deleteNode.getId());
                fla.deleteNode(deleteNode, filterAssetToDelete, username);
            }
            // Set even when the child list is empty, so an empty trash with a non-null list still
            // yields true.
            deleteChilden = true;
        }
        return deleteChilden;
    }

    /**
     * Merge assets which is located in sub folders to trash folder and
     * determine how many assets should be deleted.
     */
    private void mergeSubFolderAssetsIntoTrash(TreePath trash, List<Integer> assetIDs, int nodeId, List<Integer> deleteAssetIDs) {
        List<TreePath> trashFolder = new ArrayList<TreePath>();
        trashFolder.add(trash);
        for (Integer assetID : assetIDs) {
            // rowCount 0 skips the asset. Above 2, the asset is re-filed with an empty first path
            // list and the trash path as the second. Otherwise (1 or 2) the asset is queued for
            // deletion. For example, a count of 3 re-files the asset, and a count of 2 deletes it.
            int rowCount = fla.assetSizeByFilterId(assetID, nodeId, 1, 0, 0);
            if (rowCount != 0) {// filter assets belongs to trash without counting in assets located in sub-folders
                if (rowCount > 2) {
                    Asset asset = AirportContext.context().getAssetManager().getAsset(assetID);
                    fla.updateAsset(asset, new ArrayList<TreePath>(), trashFolder);
                } else {
                    deleteAssetIDs.add(assetID);
                }
            }
        }
    }

    /**
     * Standalone entry point: sets the log level to INFO, registers the environment, logs in as
     * "system", empties the trash for that user and prints the boolean result.
     */
    public static void main(String[] args) {
        AirportUtils.setDefaultLogLevel(Level.INFO);
        // The environment is registered and its user logged in before the manager is created
        // because the field initializer already reads the session.
        Environments.CoopProd.register();
        Engine.login(Environments.CoopProd.getClient(), "system", "PASSWORD");
        final TrashManager trashManager = new TrashManager();
        boolean emptyTrash = trashManager.emptyTrash("system");
        System.out.println("emptyTrash = " + emptyTrash);
    }
}
