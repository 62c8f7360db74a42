package se.c2.business.delete;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import se.c2.AirportContext;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.asset.AssetErrors;
import se.c2.business.entity.user.Session;
import se.c2.business.results.AssetSet;
import se.c2.business.util.BusinessConstants;
import se.c2.data.access.StatementBundle;

/**
 * Removes assets: picks those a delete page marked (parameter delete_&lt;assetId&gt;), their zoom
 * files (format 13), then their rows and stored files.
 */
public class DeleteFacade {

    /** The format of an asset's zoom file. */
    private static final String ZOOM_FORMAT = "13";

    public DeleteFacade() {
    }

    public DeleteFacade(Session session) {
    }

    /** The assets of the set, as the page that asks before they are removed or replaced lists them. */
    public AssetErrors getDeleteAssetCol(AssetSet assets, int selectionId, String login) {
        AssetErrors assetErrors = new AssetErrors();
        for (Asset asset : assets) {
            assetErrors.addAsset(asset);
        }
        return assetErrors;
    }

    /** The ids of the set's assets that the page's parameters mark for deletion. */
    public List<Integer> getAssetsListForDeletion(AssetSet assets, Map<String, String> parameters) {
        List<Integer> assetIds = new ArrayList<>();
        for (Asset asset : assets) {
            if (parameters.containsKey("delete_" + asset.getAssetId())) {
                assetIds.add(asset.getAssetId());
            }
        }
        return assetIds;
    }

    /** Those of the ids whose assets are still stored. */
    public List<Integer> validateAssetToDelete(List<Integer> assetIds) {
        List<Integer> stored = new ArrayList<>();
        for (Integer assetId : assetIds) {
            if (AirportContext.context().getAssetManager().getAsset(assetId) != null) {
                stored.add(assetId);
            }
        }
        return stored;
    }

    /** Removes the assets' zoom files. */
    public void deleteZoomify(List<Integer> assetIds) {
        for (Integer assetId : assetIds) {
            String zoomFile = new Asset(assetId).getRealPath(ZOOM_FORMAT);
            if (zoomFile != null) {
                new File(zoomFile).delete();
                StatementBundle delete = new StatementBundle("DELETE FROM FileReference WHERE assetId=? AND format=?");
                delete.addValue(assetId);
                delete.addValue(ZOOM_FORMAT);
                AirportContext.context().getBroker().executeQuery(delete);
            }
        }
    }

    /** Removes the assets with their stored files; returns them, their file names read before. */
    public AssetErrors getDeleteConfirmation(List<Integer> assetIds, String login) {
        AssetErrors deleted = new AssetErrors();
        for (Integer assetId : assetIds) {
            Asset asset = new Asset(assetId);
            asset.loadCustomFields(Collections.singletonList(BusinessConstants.FILE_NAME));
            deleted.addAsset(asset);
        }
        AirportContext.context().getAssetManager().deleteAssetCollectionConfirmation(true, assetIds, login);
        return deleted;
    }
}
