package se.c2.business.results;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import se.c2.business.entity.asset.Asset;

/**
 * An ordered set of assets.
 */
public class AssetSet implements Iterable<Asset> {

    private final Set<Asset> assets = new LinkedHashSet<>();

    public void addAsset(Asset asset) {
        assets.add(asset);
    }

    public Set<Asset> getAssets() {
        return assets;
    }

    public int size() {
        return assets.size();
    }

    @Override
    public Iterator<Asset> iterator() {
        return assets.iterator();
    }
}
