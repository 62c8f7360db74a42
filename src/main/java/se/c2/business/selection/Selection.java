package se.c2.business.selection;

import java.util.ArrayList;
import java.util.List;

import se.c2.business.navigationcontrol.NavigableEntity;
import se.c2.business.entity.asset.Asset;
import se.c2.business.results.AssetSet;

/**
 * A basket of assets, numbered 1 to 4 within a session.
 */
public class Selection extends NavigableEntity implements SelectionEntity {

    private final int selectionId;
    private final List<Integer> assetIds = new ArrayList<>();

    public Selection(int selectionId) {
        this.selectionId = selectionId;
    }

    public int getSelectionId() {
        return selectionId;
    }

    public List<Integer> getAssetIds() {
        return assetIds;
    }

    public void clearAssets() {
        assetIds.clear();
    }

    /** Adds the assets not in the basket yet. */
    public void addAssets(AssetSet assets) {
        for (Asset asset : assets) {
            if (!assetIds.contains(asset.getAssetId())) {
                assetIds.add(asset.getAssetId());
            }
        }
    }

    @Override
    public String getIdentification() {
        return String.valueOf(selectionId);
    }

    @Override
    protected List<Integer> getOrderedAssetIds(String filter) {
        return sort(assetIds);
    }

    @Override
    protected AssetSet newAssetSet() {
        return new SelectionResultSet();
    }
}
