package se.c2.business.selection;

import se.c2.business.entity.user.Session;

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
