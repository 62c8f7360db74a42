package se.c2.business.entity.asset;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Assets about to be changed or removed, as a page lists them.
 */
public class AssetErrors {

    private final List<Asset> assets = new ArrayList<>();

    public void addAsset(Asset asset) {
        assets.add(asset);
    }

    public Collection<Asset> getAssetsCollection() {
        return assets;
    }
}
