package se.c2.business.selection;

import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.user.Session;
import se.c2.business.results.AssetSet;

/**
 * Switches a session's baskets and puts assets in and out of baskets and publications.
 */
public class SelectionFacade {

    public void switchSelection(Session session, int selectionId) {
        session.setActiveSelectionIndex(selectionId);
    }

    public static Selection getActiveSelection(Session session) {
        return session.getActiveSelection();
    }

    /** All assets of the session's active basket. */
    public static AssetSet getActiveAssetSet(Session session) {
        return getActiveSelection(session).getAssets();
    }

    public void clearSelection(SelectionEntity selection) {
        selection.clearAssets();
    }

    public void addToSelection(SelectionEntity selection, int assetId) {
        selection.addAsset(assetId);
    }

    public void addAssets(SelectionEntity selection, AssetSet assets) {
        selection.addAssets(assets);
    }

    public void removeFromSelection(SelectionEntity selection, int assetId) {
        selection.removeAsset(assetId);
    }

    public void removeFromSelection(SelectionEntity selection, AssetSet assets) {
        for (Asset asset : assets) {
            selection.removeAsset(asset.getAssetId());
        }
    }

    /**
     * A basket reads its stored assets on every call, so what was stored through another instance
     * of it is seen without reading anything again here.
     */
    public void reloadSelection(Selection selection) {
    }
}
