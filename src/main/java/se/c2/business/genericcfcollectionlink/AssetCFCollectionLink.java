/*
 * Reads back from the database the custom-field values stored for one asset. The values held in
 * memory by the parent class are what gets saved, but getAllCustomFieldValues ignores them and
 * queries the store instead.
 */
package se.c2.business.genericcfcollectionlink;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import se.c2.AirportContext;
import se.c2.business.customfield.CustomField;
import se.c2.business.customfieldvalue.CustomFieldValue;
import se.c2.business.entity.asset.Asset;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;

/**
 * The custom-field values held for one asset, to be saved to its AssetCFCollection.
 */
public class AssetCFCollectionLink extends GenericCFCollectionLink {

    private final int assetId;

    public AssetCFCollectionLink(int assetId) {
        this.assetId = assetId;
    }

    public int getAssetId() {
        return assetId;
    }

    /** The values stored for the asset, one per field in field id order, with their collection. */
    @Override
    public Collection<CustomFieldValue> getAllCustomFieldValues() {
        // UNION merges the free-value and date-value tables, and DISTINCT leaves one row per
        // collection and field pair, so a field stored in two collections yields two rows.
        StatementBundle query = new StatementBundle("SELECT DISTINCT c.collectionId, v.customFieldId FROM AssetCFCollection c JOIN"
                + " (SELECT collectionId, customFieldId FROM AssetFreeCFValue UNION SELECT collectionId, customFieldId FROM AssetDateCFValue) v"
                + " ON v.collectionId=c.collectionId WHERE c.assetId=? ORDER BY v.customFieldId");
        query.addValue(assetId);
        // One Asset serves every row: its getCustomFieldValues supplies each field's values, while
        // the query only decides which fields and collections appear.
        Asset asset = new Asset(assetId);
        List<CustomFieldValue> values = new ArrayList<>();
        for (RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query); rows.hasNext(); rows.next()) {
            // Going through Number accepts whatever numeric type the broker returns for the
            // column.
            int customFieldId = ((Number) rows.getElement("customFieldId")).intValue();
            values.add(new CustomFieldValue(CustomField.getInstance(customFieldId), asset.getCustomFieldValues(customFieldId),
                    ((Number) rows.getElement("collectionId")).intValue()));
        }
        return values;
    }
}
