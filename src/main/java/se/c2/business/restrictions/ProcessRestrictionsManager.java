package se.c2.business.restrictions;

import java.util.ArrayList;
import java.util.List;

import se.c2.AirportContext;
import se.c2.business.entity.asset.Asset;
import se.c2.business.results.AssetSet;
import se.c2.business.util.BusinessConstants;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;

/**
 * The users a restricted asset is open to (table AssetRestriction). An asset is restricted while its
 * field RESTRICTION_STATE holds "1"; then only the users on its list reach it.
 */
public class ProcessRestrictionsManager {

    /** Whether the user may reach the asset: it is not restricted, or the user is on its list. */
    public boolean hasAccess(int assetId, String login) {
        String state = new Asset(assetId).getCustomFieldValue(BusinessConstants.RESTRICTION_STATE);
        return !"1".equals(state) || getRestrictionList(assetId).contains(login);
    }

    /** The logins the asset is open to. */
    public List<String> getRestrictionList(int assetId) {
        StatementBundle query = new StatementBundle("SELECT login FROM AssetRestriction WHERE assetId=? ORDER BY login");
        query.addValue(assetId);
        List<String> logins = new ArrayList<>();
        for (RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query); rows.hasNext(); rows.next()) {
            logins.add((String) rows.getElement("login"));
        }
        return logins;
    }

    /** The asset is open to these logins from now on, in place of its earlier list. */
    public void setRestrictionList(int assetId, String[] logins) {
        StatementBundle batch = new StatementBundle("DELETE FROM AssetRestriction WHERE assetId=?");
        batch.addValue(assetId);
        for (String login : logins) {
            StatementBundle insert = new StatementBundle("INSERT INTO AssetRestriction (assetId, login)"
                    + " SELECT ?, ? WHERE NOT EXISTS (SELECT 1 FROM AssetRestriction WHERE assetId=? AND login=?)");
            insert.addValue(assetId);
            insert.addValue(login);
            insert.addValue(assetId);
            insert.addValue(login);
            batch.merge(insert);
        }
        AirportContext.context().getBroker().executeQuery(batch);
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
