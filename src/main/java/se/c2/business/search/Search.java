package se.c2.business.search;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import se.c2.business.entity.user.Session;
import se.c2.business.navigationcontrol.NavigableEntity;
import se.c2.business.results.AssetSet;
import se.c2.business.results.SearchResultSet;

/**
 * A search for assets: the criteria all of them must meet. Running it (size or assets) makes it
 * its session's current search, unless it is a service call.
 */
public class Search extends NavigableEntity {

    private static final AtomicInteger LAST_ID = new AtomicInteger();

    private final String searchId = String.valueOf(LAST_ID.incrementAndGet());
    private final Session session;
    private final List<Criteria> criterias = new ArrayList<>();
    private Integer assetId;
    private ExtraFilterCriteria extraFilterCriteria;
    private boolean serviceCall;

    Search(Session session) {
        this.session = session;
    }

    public String getSearchId() {
        return searchId;
    }

    @Override
    public String getIdentification() {
        return searchId;
    }

    /** Adds a criteria that assets must meet as well. */
    public void addCriteria(CriteriaOperation operation, Criteria criteria) {
        criterias.add(criteria);
    }

    /** Only the asset with this id (when it meets the criteria). */
    void setAssetId(Integer assetId) {
        this.assetId = assetId;
    }

    public void setExtraFilterCriteria(ExtraFilterCriteria extraFilterCriteria) {
        this.extraFilterCriteria = extraFilterCriteria;
    }

    /** A search made by a tool rather than a user: it does not become the current search. */
    public void setIsServiceCall(boolean serviceCall) {
        this.serviceCall = serviceCall;
    }

    /** The query of the asset ids (column FR_assetId) in page order. */
    public String makeQuery() {
        return makeQuery(true);
    }

    /** The query of the asset ids (column FR_assetId), in page order when ordered, its values written in. */
    public String makeQuery(boolean ordered) {
        List<Object> values = new ArrayList<>();
        String[] parts = query(ordered, values).split("\\?", -1);
        StringBuilder sql = new StringBuilder(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            Object value = values.get(i - 1);
            sql.append(value instanceof Integer ? value : "'" + String.valueOf(value).replace("'", "''") + "'").append(parts[i]);
        }
        return sql.toString();
    }

    @Override
    protected List<Integer> getOrderedAssetIds(String filter) {
        if (!serviceCall && session != null) {
            session.addSearch(this);
        }
        List<Object> values = new ArrayList<>();
        return ids(query(true, values), values, "FR_assetId");
    }

    @Override
    protected AssetSet newAssetSet() {
        return new SearchResultSet();
    }

    private String query(boolean ordered, List<Object> values) {
        StringBuilder sql = new StringBuilder("SELECT DISTINCT ASS.assetId AS FR_assetId FROM Asset ASS,  AssetCFCollection ACol "
                + " WHERE ACol.assetId = ASS.assetId ");
        if (assetId != null) {
            sql.append(" AND ASS.assetId = ?");
            values.add(assetId);
        }
        for (Criteria criteria : criterias) {
            String condition = criteria.toSql(values);
            if (!condition.isEmpty()) {
                sql.append(" AND (").append(condition).append(')');
            }
        }
        if (extraFilterCriteria != null) {
            sql.append(extraFilterCriteria.toSql(values));
        }
        if (!ordered) {
            return sql.toString();
        }
        return "SELECT q.FR_assetId FROM (" + sql + ") q" + orderBy("q.FR_assetId", values);
    }
}
