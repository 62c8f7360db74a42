package se.c2.business.selection;

import java.util.ArrayList;
import java.util.List;

/**
 * A basket of assets, numbered 1 to 4 within a session.
 */
public class Selection {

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
}
