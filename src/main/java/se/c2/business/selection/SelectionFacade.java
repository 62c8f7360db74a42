package se.c2.business.selection;

import se.c2.business.entity.user.Session;
import se.c2.business.results.AssetSet;

/**
 * Switches and fills a session's baskets.
 */
public class SelectionFacade {

    public void switchSelection(Session session, int selectionId) {
        session.setActiveSelectionIndex(selectionId);
    }

    public static Selection getActiveSelection(Session session) {
        return session.getActiveSelection();
    }

    /** The assets of the session's active basket. */
    public static AssetSet getActiveAssetSet(Session session) {
        return getActiveSelection(session).getAssets();
    }

    public void clearSelection(Selection selection) {
        selection.getAssetIds().clear();
    }

    public void addToSelection(Selection selection, int assetId) {
        if (!selection.getAssetIds().contains(assetId)) {
            selection.getAssetIds().add(assetId);
        }
    }

    public void removeFromSelection(Selection selection, int assetId) {
        selection.getAssetIds().remove(Integer.valueOf(assetId));
    }
}
