package se.c2.business.results;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import se.c2.business.entity.asset.Asset;

/**
 * An ordered set of assets (one page or all of them), marking those in the active selection.
 */
public class AssetSet implements Iterable<Asset> {

    private Set<Asset> assets = new LinkedHashSet<>();
    private final List<Integer> selected = new ArrayList<>();

    public void addAsset(Asset asset) {
        assets.add(asset);
    }

    public Set<Asset> getAssets() {
        return assets;
    }

    public void setAssets(Set<Asset> assets) {
        this.assets = assets;
    }

    public Enumeration<Asset> assets() {
        return Collections.enumeration(assets);
    }

    /** Marks the assets with these ids as being in the active selection. */
    public void setSelected(List<Integer> assetIds) {
        selected.clear();
        selected.addAll(assetIds);
    }

    public boolean isSelected(int assetId) {
        return selected.contains(assetId);
    }

    /** Reads the values of these fields for every asset at once. */
    public void loadCustomFieldValues(List<Integer> customFieldIds) {
        for (Asset asset : assets) {
            asset.loadCustomFields(customFieldIds);
        }
    }

    /** Takes the asset of the id out of the set. */
    public void remove(int assetId) {
        assets.removeIf(asset -> asset.getAssetId() == assetId);
    }

    public int size() {
        return assets.size();
    }

    @Override
    public Iterator<Asset> iterator() {
        return assets.iterator();
    }
}
