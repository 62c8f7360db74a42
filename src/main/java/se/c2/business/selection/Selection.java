package se.c2.business.selection;

import java.util.ArrayList;
import java.util.List;

import se.c2.AirportContext;
import se.c2.business.entity.asset.Asset;
import se.c2.business.navigationcontrol.NavigableEntity;
import se.c2.business.results.AssetSet;
import se.c2.business.util.BusinessConstants;
import se.c2.data.access.StatementBundle;
import se.c2.data.implementation.PersistenceBroker;

/**
 * A basket of assets, numbered 1 to 4 within a session. It is a row of the Selection table and
 * stores each change at once in SelectionAsset, where it also reads its assets, so every instance
 * of the same id sees the same basket.
 */
public class Selection extends NavigableEntity implements SelectionEntity {

    private final Integer selectionId;

    /** The basket stored under this id, in the order its pages start with (NavigationData's: by file name). */
    public Selection(int selectionId) {
        this.selectionId = selectionId;
        setSortCriteria(BusinessConstants.FILE_NAME);
    }

    public Integer getSelectionId() {
        return selectionId;
    }

    @Override
    public String getIdentification() {
        return selectionId.toString();
    }

    @Override
    protected List<Integer> getOrderedAssetIds(String filter) {
        List<Object> values = new ArrayList<>(List.of(selectionId));
        return ids("SELECT s.assetId FROM SelectionAsset s WHERE s.selectionId=?" + orderBy("s.assetId", values), values, "assetId");
    }

    @Override
    protected AssetSet newAssetSet() {
        return new SelectionResultSet();
    }

    /** The ids of the assets in the order they were added. */
    public List<Integer> getAssetIds() {
        return ids("SELECT assetId FROM SelectionAsset WHERE selectionId=? ORDER BY id", List.of(selectionId), "assetId");
    }

    /** Adds the asset at the end, unless it is in the basket already. */
    @Override
    public void addAsset(Integer assetId) {
        StatementBundle insert = new StatementBundle("INSERT INTO SelectionAsset (selectionId, assetId) SELECT ?, ?"
                + " WHERE NOT EXISTS (SELECT 1 FROM SelectionAsset WHERE selectionId=? AND assetId=?)");
        insert.addValue(selectionId);
        insert.addValue(assetId);
        insert.addValue(selectionId);
        insert.addValue(assetId);
        broker().executeQuery(insert);
    }

    @Override
    public void addAssets(AssetSet assets) {
        for (Asset asset : assets) {
            addAsset(asset.getAssetId());
        }
    }

    @Override
    public void removeAsset(Integer assetId) {
        StatementBundle delete = new StatementBundle("DELETE FROM SelectionAsset WHERE selectionId=? AND assetId=?");
        delete.addValue(selectionId);
        delete.addValue(assetId);
        broker().executeQuery(delete);
    }

    @Override
    public void clearAssets() {
        StatementBundle delete = new StatementBundle("DELETE FROM SelectionAsset WHERE selectionId=?");
        delete.addValue(selectionId);
        broker().executeQuery(delete);
    }

    private static PersistenceBroker broker() {
        return AirportContext.context().getBroker();
    }
}
