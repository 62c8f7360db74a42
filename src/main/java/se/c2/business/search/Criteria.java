package se.c2.business.search;

import java.util.List;

/**
 * A condition a search puts on its assets (ASS.assetId).
 */
public abstract class Criteria {

    /** The condition as SQL, its values added to the list in order; "" when it keeps every asset. */
    abstract String toSql(List<Object> values);

    /** "ASS.assetId IN (subquery)". */
    static String in(String subquery) {
        return "ASS.assetId IN (" + subquery + ")";
    }

    /** A subquery of the ids of the assets with a value of the field in the table, meeting the condition on v.[value]. */
    static String valuesOf(String table, String condition) {
        return "select c.assetId from AssetCFCollection c, " + table + " v where v.collectionId=c.collectionId"
                + " and v.customFieldId=? and (" + condition + ")";
    }

    /** "?,?,?" for the number of values. */
    static String marks(int count) {
        return String.join(",", java.util.Collections.nCopies(count, "?"));
    }
}
