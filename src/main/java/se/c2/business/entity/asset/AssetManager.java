package se.c2.business.entity.asset;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

import se.c2.AirportContext;
import se.c2.business.entity.asset.family.Family;
import se.c2.business.entity.asset.family.Format;
import se.c2.business.entity.asset.filereference.FileReference;
import se.c2.business.entity.security.implementation.AssetOperation;
import se.c2.business.util.BusinessConstants;
import se.c2.business.util.SWDate;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;

/**
 * Creates, finds and removes assets (the Asset table, each with one AssetCFCollection of the same id)
 * and records their stored files.
 */
public class AssetManager {

    /** The stored asset, or null. */
    public Asset getAsset(int assetId) {
        StatementBundle query = new StatementBundle("SELECT assetId FROM Asset WHERE assetId=?");
        query.addValue(assetId);
        RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
        return rows.hasNext() ? new Asset(assetId) : null;
    }

    /** Records that the user changed the asset now (LAST_UPDATED, LAST_UPDATED_BY). */
    public void setLastUpdateAndUpdateBy(String login, Asset asset) {
        asset.setCustomFieldValue(BusinessConstants.LAST_UPDATED, new SWDate(System.currentTimeMillis()).toString());
        asset.setCustomFieldValue(BusinessConstants.LAST_UPDATED_BY, login);
    }

    /** Where the asset's file of the format lies. */
    public String getAssetPath(Asset asset, String format) throws IOException {
        String path = asset.getRealPath(format);
        if (path == null) {
            throw new IOException("Asset " + asset.getAssetId() + " has no file of format " + format);
        }
        return path;
    }

    /**
     * The formats the role may take the asset in by direct download (AssetOperation
     * singleDirectDownload for its family) that are stored for it. The client is the registered one.
     */
    public List<Integer> getAvailableRepresentations(int assetId, String client, String role) {
        Asset asset = new Asset(assetId);
        List<Integer> formats = new ArrayList<>();
        for (Format format : AssetOperation.getInstance("singleDirectDownload").getFormats(role, asset.getFamily().getName())) {
            if (asset.haveFileFormatDoneIt(format.getFormat())) {
                formats.add(Integer.valueOf(format.getFormat()));
            }
        }
        return formats;
    }

    /** Stores a new asset of the entity type and family, with an empty field collection. */
    public Asset createAsset(String entityType, Family family) {
        StatementBundle insert = new StatementBundle("INSERT INTO Asset (entityType, familyId) VALUES (?, ?)");
        insert.addValue(entityType);
        insert.addValue(family.getId());
        int assetId = AirportContext.context().getBroker().executeInsert(insert);
        StatementBundle collection = new StatementBundle("INSERT INTO AssetCFCollection (assetId, collectionId) VALUES (?, ?)");
        collection.addValue(assetId);
        collection.addValue(assetId);
        AirportContext.context().getBroker().executeQuery(collection);
        return new Asset(assetId, family);
    }

    /** Records the stored file, replacing the asset's earlier one of the same format. */
    public void saveFileReference(FileReference reference) {
        StatementBundle batch = new StatementBundle("DELETE FROM FileReference WHERE assetId=? AND format=?");
        batch.addValue(reference.getAssetId());
        batch.addValue(reference.getFormat());
        StatementBundle insert = new StatementBundle("INSERT INTO FileReference (assetId, format, pathId, fileExtension) VALUES (?, ?, ?, ?)");
        insert.addValue(reference.getAssetId());
        insert.addValue(reference.getFormat());
        insert.addValue(reference.getPathId());
        insert.addValue(reference.getFileExtension());
        batch.merge(insert);
        AirportContext.context().getBroker().executeQuery(batch);
    }

    /**
     * Removes the assets, their values, folder places and places in the baskets (also those saved by
     * name), and with deleteFiles their stored files.
     */
    public void deleteAssetCollectionConfirmation(boolean deleteFiles, List<Integer> assetIds, String login) {
        for (int assetId : assetIds) {
            if (deleteFiles) {
                StatementBundle query = new StatementBundle("SELECT format FROM FileReference WHERE assetId=?");
                query.addValue(assetId);
                Asset asset = new Asset(assetId);
                for (RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query); rows.hasNext(); rows.next()) {
                    new File(asset.getRealPath((String) rows.getElement("format"))).delete();
                }
            }
            StatementBundle batch = new StatementBundle();
            for (String sql : new String[] {
                "DELETE FROM AssetFreeCFValue WHERE collectionId IN (SELECT collectionId FROM AssetCFCollection WHERE assetId=?)",
                "DELETE FROM AssetDateCFValue WHERE collectionId IN (SELECT collectionId FROM AssetCFCollection WHERE assetId=?)",
                "DELETE FROM AssetCFCollection WHERE assetId=?", "DELETE FROM FileReference WHERE assetId=?",
                "DELETE FROM AssetNode WHERE dataId=?", "DELETE FROM SelectionAsset WHERE assetId=?",
                "DELETE FROM UserSelectionsAsset WHERE assetId=?", "DELETE FROM Asset WHERE assetId=?"}) {
                StatementBundle delete = new StatementBundle(sql);
                delete.addValue(assetId);
                batch.merge(delete);
            }
            AirportContext.context().getBroker().executeQuery(batch);
        }
    }

    /** The number of folders the asset lies in. */
    public int getFoldersCount(Asset asset) throws SQLException {
        StatementBundle query = new StatementBundle("SELECT COUNT(*) AS folders FROM AssetNode WHERE dataId=?");
        query.addValue(asset.getAssetId());
        return ((Number) AirportContext.context().getBroker().executeRetrieveQuery(query).getElement("folders")).intValue();
    }

    /** Makes these the asset's only folders, whichever role sees them. */
    public void setFoldersWithoutACL(List<TreePath> folders, Asset asset) throws SQLException {
        StatementBundle delete = new StatementBundle("DELETE FROM AssetNode WHERE dataId=?");
        delete.addValue(asset.getAssetId());
        AirportContext.context().getBroker().executeQuery(delete);
        asset.addFolders(folders);
    }

    /** Records who deleted the assets, and when. */
    public void processAssetDeleteHistory(List<Integer> assetIds, String login) {
        StatementBundle batch = new StatementBundle();
        for (int assetId : assetIds) {
            StatementBundle insert = new StatementBundle("INSERT INTO AssetDeleteHistory (assetId, deletedBy, deleted) VALUES (?, ?, CURRENT_TIMESTAMP)");
            insert.addValue(assetId);
            insert.addValue(login);
            batch.merge(insert);
        }
        AirportContext.context().getBroker().executeQuery(batch);
    }
}
