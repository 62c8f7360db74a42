package se.c2.data.access;

import java.util.List;
import java.util.Map;

/**
 * Rows read by a query. hasNext() tells whether the current row is valid; next() moves on.
 * Columns are looked up by name, ignoring case.
 */
public class RowSet {

    private final List<Map<String, Object>> rows;
    private int current;

    public RowSet(List<Map<String, Object>> rows) {
        this.rows = rows;
    }

    public boolean hasNext() {
        return current < rows.size();
    }

    public void next() {
        current++;
    }

    public Object getElement(String column) {
        return rows.get(current).get(column.toLowerCase());
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }
}
