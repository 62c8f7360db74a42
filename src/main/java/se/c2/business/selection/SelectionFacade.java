package se.c2.business.selection;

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

    /** The assets of the session's active basket. */
    public static AssetSet getActiveAssetSet(Session session) {
        return getActiveSelection(session).getAssets();
    }

    public void clearSelection(SelectionEntity selection) {
        selection.clearAssets();
    }

    public void addToSelection(SelectionEntity selection, int assetId) {
        selection.addAsset(assetId);
    }

    public void removeFromSelection(SelectionEntity selection, int assetId) {
        selection.removeAsset(assetId);
    }
}
