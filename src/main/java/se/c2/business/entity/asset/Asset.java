package se.c2.business.entity.asset;

import se.c2.AirportContext;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;

/**
 * A file of the archive with its metadata: the values of its custom fields hang off its
 * AssetCFCollection rows.
 */
public class Asset {

    private final int assetId;

    public Asset(int assetId) {
        this.assetId = assetId;
    }

    public int getAssetId() {
        return assetId;
    }

    /** The first free-text value of the field, or null when the asset has none. */
    public String getCustomFieldValueForList(Integer customFieldId) {
        StatementBundle query = new StatementBundle("SELECT v.[value] FROM AssetCFCollection c JOIN AssetFreeCFValue v"
                + " ON v.collectionId=c.collectionId WHERE c.assetId=? AND v.customFieldId=?");
        query.addValue(assetId);
        query.addValue(customFieldId);
        RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
        return rows.hasNext() ? (String) rows.getElement("value") : null;
    }
}
