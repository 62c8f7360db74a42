package se.c2.business.entity.asset;

import se.c2.business.genericcfcollectionlink.AssetCFCollectionLink;
import se.c2.business.util.BusinessConstants;
import se.c2.business.util.SWDate;

/**
 * Fills the fields the system keeps for an asset before its values are saved.
 */
public class InternalFieldManager {

    /** The asset is updated now. */
    public void updateInternalField(AssetCFCollectionLink link) {
        link.getCustomFieldValues().setCustomFieldValue(BusinessConstants.LAST_UPDATED,
                new SWDate(System.currentTimeMillis()).toString());
    }
}
