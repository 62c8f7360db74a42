package se.c2.business.search;

import java.util.List;

/**
 * A filter on whether assets have a value of one field in one value table, joined by its own
 * connector: ("AND NOT", "AssetFreeCFValue", 300) keeps the assets with no value of field 300.
 */
public class ExtraFilterCriteria {

    private final String connector;
    private final String table;
    private final int customFieldId;

    public ExtraFilterCriteria(String connector, String table, int customFieldId) {
        this.connector = connector;
        this.table = table;
        this.customFieldId = customFieldId;
    }

    String toSql(List<Object> values) {
        values.add(customFieldId);
        return " " + connector + " " + Criteria.in(Criteria.valuesOf(table, "1=1"));
    }
}
