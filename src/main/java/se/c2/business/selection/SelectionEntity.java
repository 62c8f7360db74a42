package se.c2.business.selection;

import se.c2.business.results.AssetSet;

/**
 * Something assets can be added to and removed from: a basket or a publication.
 */
public interface SelectionEntity {

    void addAsset(Integer assetId);

    void addAssets(AssetSet assets);

    void removeAsset(Integer assetId);

    void clearAssets();
}
