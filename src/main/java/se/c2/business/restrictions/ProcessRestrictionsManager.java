package se.c2.business.restrictions;

import se.c2.AirportContext;
import se.c2.business.entity.asset.Asset;
import se.c2.business.results.AssetSet;
import se.c2.business.util.BusinessConstants;
import se.c2.data.access.StatementBundle;

/**
 * Restricted assets and the users allowed to download them (AssetRestriction).
 */
public class ProcessRestrictionsManager {

    /** Whether the user is allowed the restricted asset. */
    public boolean hasAccess(int assetId, String login) {
        StatementBundle query = new StatementBundle("SELECT login FROM AssetRestriction WHERE assetId=? AND login=?");
        query.addValue(assetId);
        query.addValue(login);
        return AirportContext.context().getBroker().executeRetrieveQuery(query).hasNext();
    }

    /** The assets restricted (RESTRICTION_STATE "1") that the user is not allowed. */
    public AssetSet getRestrictedAssets(AssetSet assets, String login) {
        return select(assets, login, true);
    }

    /** The assets the user may download: those not restricted, or restricted and allowed to the user. */
    public AssetSet filterDownloadableAssets(AssetSet assets, String login) {
        return select(assets, login, false);
    }

    private AssetSet select(AssetSet assets, String login, boolean restricted) {
        AssetSet selected = new AssetSet();
        for (Asset asset : assets) {
            boolean closed = "1".equals(asset.getCustomFieldValue(BusinessConstants.RESTRICTION_STATE))
                    && !hasAccess(asset.getAssetId(), login);
            if (closed == restricted) {
                selected.addAsset(asset);
            }
        }
        return selected;
    }
}
