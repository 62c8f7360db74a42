package se.c2.business.delete;

import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.asset.AssetErrors;
import se.c2.business.entity.user.Session;
import se.c2.business.results.AssetSet;

/**
 * Prepares the removal of assets for a session's user.
 */
public class DeleteFacade {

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
}
