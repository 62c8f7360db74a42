package se.c2.business.restrictions;

import se.c2.AirportContext;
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
}
