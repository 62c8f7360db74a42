package se.c2.business.navigationcontrol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import se.c2.AirportContext;
import se.c2.business.customfield.CustomField;
import se.c2.business.entity.user.Session;
import se.c2.business.publication.Publication;
import se.c2.business.results.AssetSet;
import se.c2.business.results.ResultsFacade;
import se.c2.business.search.Search;
import se.c2.business.selection.Selection;
import se.c2.business.util.BusinessConstants;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;

/**
 * Assets that are shown a page at a time: a search, a basket or a publication. Pages run from
 * position 1, both ends included, in the order of one custom field's values (the sort criteria).
 */
public abstract class NavigableEntity {

    private Integer sortCriteria = BusinessConstants.INSERTION_DATE;
    private boolean desc;

    /**
     * The entity of this class (or a subclass of it) and identification, sorted by the field when
     * one is given; null when there is none.
     */
    public static NavigableEntity getInstance(String className, String id, Integer sortCriteria) {
        NavigableEntity entity = null;
        try {
            Class<?> type = Class.forName(className);
            if (Search.class.isAssignableFrom(type)) {
                entity = new ResultsFacade().getSearch(id);
            } else if (Selection.class.isAssignableFrom(type)) {
                entity = Session.getSession().getSelection(Integer.parseInt(id));
            } else if (Publication.class.isAssignableFrom(type)) {
                entity = AirportContext.context().getPublicationManager().getPublication(Integer.valueOf(id), null);
            }
        } catch (ClassNotFoundException | NumberFormatException e) {
            return null;
        }
        if (entity != null && sortCriteria != null) {
            entity.setSortCriteria(sortCriteria);
        }
        return entity;
    }

    /** What, with the class name, finds the entity again. */
    public abstract String getIdentification();

    /** The ids of the entity's assets (of those the filter keeps, when one is given), in page order. */
    protected abstract List<Integer> getOrderedAssetIds(String filter);

    /** A new, empty set of the kind this entity's pages are. */
    protected abstract AssetSet newAssetSet();

    public int getSize() {
        return getSize(null);
    }

    public int getSize(String filter) {
        return getOrderedAssetIds(filter).size();
    }

    public AssetSet getAssets() {
        return getAssets(null, 1, Integer.MAX_VALUE);
    }

    public AssetSet getAssets(int first, int last) {
        return getAssets(null, first, last);
    }

    /** The assets from position first to last; positions outside the entity are left out. */
    public AssetSet getAssets(String filter, int first, int last) {
        List<Integer> ids = getOrderedAssetIds(filter);
        AssetSet page = newAssetSet();
        for (int i = Math.max(first, 1); i <= Math.min(last, ids.size()); i++) {
            page.addAsset(AirportContext.context().getAssetManager().getAsset(ids.get(i - 1)));
        }
        return page;
    }

    public Integer getSortCriteria() {
        return sortCriteria;
    }

    public void setSortCriteria(Integer sortCriteria) {
        this.sortCriteria = sortCriteria;
    }

    public boolean isDesc() {
        return desc;
    }

    public void setDesc(boolean desc) {
        this.desc = desc;
    }

    /**
     * An ORDER BY clause on the asset id column named: by the sort field's value, then by id. The
     * field's id is added to the values.
     */
    protected String orderBy(String assetIdColumn, List<Object> values) {
        CustomField field = CustomField.getInstance(sortCriteria);
        String table = field != null && "Date".equals(field.getType()) ? "AssetDateCFValue" : "AssetFreeCFValue";
        values.add(sortCriteria);
        String direction = desc ? " DESC" : "";
        return " ORDER BY (SELECT MIN(v.[value]) FROM AssetCFCollection c JOIN " + table
                + " v ON v.collectionId=c.collectionId WHERE c.assetId=" + assetIdColumn + " AND v.customFieldId=?)"
                + direction + ", " + assetIdColumn + direction;
    }

    /** The asset ids in the order of the sort field. */
    protected List<Integer> sort(Collection<Integer> assetIds) {
        if (assetIds.isEmpty()) {
            return new ArrayList<>();
        }
        List<Object> values = new ArrayList<>(assetIds);
        String marks = String.join(",", java.util.Collections.nCopies(assetIds.size(), "?"));
        String sql = "SELECT a.assetId FROM Asset a WHERE a.assetId IN (" + marks + ")" + orderBy("a.assetId", values);
        return ids(sql, values, "assetId");
    }

    /** Runs the query with the values and reads the column as asset ids. */
    protected static List<Integer> ids(String sql, List<Object> values, String column) {
        StatementBundle query = new StatementBundle(sql);
        for (Object value : values) {
            if (value instanceof Integer) {
                query.addValue((Integer) value);
            } else {
                query.addValue((String) value);
            }
        }
        List<Integer> ids = new ArrayList<>();
        for (RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query); rows.hasNext(); rows.next()) {
            ids.add(((Number) rows.getElement(column)).intValue());
        }
        return ids;
    }
}
