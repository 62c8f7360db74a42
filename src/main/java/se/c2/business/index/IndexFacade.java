package se.c2.business.index;

import java.util.List;

import se.c2.business.customfield.CustomField;
import se.c2.business.customfieldvalue.CustomFieldValue;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.user.Session;
import se.c2.business.genericcfcollectionlink.AssetCFCollectionLink;

/**
 * Indexing: writes the custom-field values read from a form to an asset.
 */
public class IndexFacade {

    /** The session is the caller's; who changed the asset is written by AssetManager.setLastUpdateAndUpdateBy. */
    public IndexFacade(Session session) {
    }

    /** The field gets these values (none when the list is empty) once the link is stored. */
    public void addToAssetCustomFieldCollection(CustomField customField, List<String> values, AssetCFCollectionLink link) {
        link.getCustomFieldValues().setCustomFieldValue(new CustomFieldValue(customField, values));
    }

    /** Stores the values the link holds; the asset's other fields keep theirs. */
    public void updateAsset(AssetCFCollectionLink link) {
        Asset asset = new Asset(link.getAssetId());
        asset.setCustomFields(link);
        asset.saveAllCustomFields();
    }

    /**
     * The older form: stores the values the link holds and returns 0. The titles, subtitles and
     * path it also sends name no field, so they are not stored.
     */
    public int updateAsset(int assetId, String[] titles, String[] subtitles, String path, AssetCFCollectionLink link) {
        updateAsset(link);
        return 0;
    }
}
