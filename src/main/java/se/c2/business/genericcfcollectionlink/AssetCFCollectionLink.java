package se.c2.business.genericcfcollectionlink;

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
}
