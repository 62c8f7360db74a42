package se.c2.business.genericcfcollectionlink;

import se.c2.AirportContext;
import se.c2.business.customfieldvalue.CustomFieldValue;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;

/**
 * The custom-field values of one asset, held in the collection its AssetCFCollection row names: date
 * fields in AssetDateCFValue, the others (text, pick-list codes, numbers) in AssetFreeCFValue.
 */
public class AssetCFCollectionLink extends GenericCFCollectionLink {

    private final int assetId;

    public AssetCFCollectionLink(int assetId) {
        this.assetId = assetId;
    }

    public int getAssetId() {
        return assetId;
    }

    /** The asset's collection id; the asset gets a new collection when it has none. */
    public int getCollectionId() {
        StatementBundle create = new StatementBundle("INSERT INTO AssetCFCollection (assetId, collectionId)"
                + " SELECT ?, COALESCE(MAX(collectionId), 0) + 1 FROM AssetCFCollection"
                + " WHERE NOT EXISTS (SELECT 1 FROM AssetCFCollection WHERE assetId=?)");
        create.addValue(assetId);
        create.addValue(assetId);
        AirportContext.context().getBroker().executeQuery(create);
        StatementBundle query = new StatementBundle("SELECT collectionId FROM AssetCFCollection WHERE assetId=?");
        query.addValue(assetId);
        RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
        return ((Number) rows.getElement("collectionId")).intValue();
    }

    /** Stores the values of the fields held here, in one transaction; other fields keep theirs. */
    public void save() {
        int collectionId = getCollectionId();
        StatementBundle batch = new StatementBundle();
        for (CustomFieldValue value : getAllCustomFieldValues()) {
            String table = "Date".equals(value.getCustomField().getType()) ? "AssetDateCFValue" : "AssetFreeCFValue";
            StatementBundle delete = new StatementBundle("DELETE FROM " + table + " WHERE collectionId=? AND customFieldId=?");
            delete.addValue(collectionId);
            delete.addValue(value.getCustomFieldId());
            batch.merge(delete);
            for (String text : value.getAllCustomFieldValues()) {
                StatementBundle insert = new StatementBundle("INSERT INTO " + table
                        + " (collectionId, customFieldId, [value]) VALUES (?, ?, ?)");
                insert.addValue(collectionId);
                insert.addValue(value.getCustomFieldId());
                insert.addValue(text);
                batch.merge(insert);
            }
        }
        AirportContext.context().getBroker().executeQuery(batch);
    }
}
