package se.c2.business.selection;

/**
 * What assets can be put in and taken out of: the session's baskets and publications.
 */
public interface SelectionEntity {

    void addAsset(Integer assetId);

    void removeAsset(Integer assetId);

    void clearAssets();
}
