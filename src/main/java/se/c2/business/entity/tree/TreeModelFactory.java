package se.c2.business.entity.tree;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

import se.c2.AirportContext;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.tree.dbimp.XMDBTreeNode;
import se.c2.business.entity.user.User;
import se.c2.business.results.AssetSet;
import se.c2.business.util.BusinessConstants;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;
import se.c2.util.resources.RM;

/**
 * The folder tree (NodeTable, nested sets leftSet..rigthSet). A user's own folder is a folder named
 * after the login under the node UserFamilySupport/userFilesFolder (default: the root, 1).
 */
public class TreeModelFactory {

    /** The id of the root folder. */
    public static final int ROOT = 1;

    /** A new node, stored once it is added to a parent. */
    public static XMTreeNode createInstance(String type, String name) {
        return new XMDBTreeNode(type, name);
    }

    /** The stored node of this id in the tree of this type (case ignored), or null. */
    public static XMTreeNode getInstance(int id, String type) {
        return XMDBTreeNode.getInstance(id, type);
    }

    /** The root folder of the tree of this type. */
    public static XMTreeNode getRoot(String type) {
        return getInstance(ROOT, type);
    }

    /** The tree below the node of this id. */
    public static TreeModel getTreeModel(int rootId, String type) {
        return new DefaultTreeModel(getInstance(rootId, type));
    }

    /** The whole tree of this type. */
    public static TreeModel getTreeModel(String type) {
        return getTreeModel(ROOT, type);
    }

    public boolean hasUserFolder(User user) {
        return userFiles().getChild(user.getLogin()) != null;
    }

    /** Adds the user's folder as the last child of the user-files folder. */
    public void createUserFolder(User user) {
        userFiles().addChild(createInstance("Asset", user.getLogin()));
    }

    /** Removes the user's folder and what lies in it, if there is one. */
    public void deleteUserFolder(String login) {
        XMTreeNode folder = userFiles().getChild(login);
        if (folder != null) {
            folder.delete();
        }
    }

    /** The folder holding the users' own folders. */
    public static XMTreeNode getUserFilesFolder() {
        return userFiles();
    }

    /** The assets lying in the folder whose upload status (field 300) is the given one. */
    public static AssetSet getAssetsSetFromNode(int nodeId, String status) {
        StatementBundle query = new StatementBundle("SELECT an.dataId FROM AssetNode an JOIN AssetCFCollection c ON c.assetId=an.dataId"
                + " JOIN AssetFreeCFValue v ON v.collectionId=c.collectionId WHERE an.nodeId=? AND v.customFieldId=? AND v.[value]=?"
                + " ORDER BY an.dataId");
        query.addValue(nodeId);
        query.addValue(BusinessConstants.UPLOAD_STATUS);
        query.addValue(status);
        AssetSet assets = new AssetSet();
        for (RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query); rows.hasNext(); rows.next()) {
            assets.addAsset(new Asset(((Number) rows.getElement("dataId")).intValue()));
        }
        return assets;
    }

    /** The assets lying in the folder itself (not in the folders below it). */
    public static List<Asset> getAssetsFromNode(int nodeId) {
        StatementBundle query = new StatementBundle("SELECT dataId FROM AssetNode WHERE nodeId=? ORDER BY dataId");
        query.addValue(nodeId);
        List<Asset> assets = new ArrayList<>();
        for (RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query); rows.hasNext(); rows.next()) {
            assets.add(new Asset(((Number) rows.getElement("dataId")).intValue()));
        }
        return assets;
    }

    private static XMTreeNode userFiles() {
        return getInstance(Integer.parseInt(RM.getString("UserFamilySupport", "userFilesFolder", "1")), "Asset");
    }
}
