package se.c2.data.access;

import java.util.ArrayList;
import java.util.List;

/**
 * One SQL statement with its positional values, or several merged into a batch.
 */
public class StatementBundle {

    private String sql;
    private final List<Object> values = new ArrayList<>();
    private final List<StatementBundle> merged = new ArrayList<>();

    public StatementBundle() {
    }

    public StatementBundle(String sql) {
        this.sql = sql;
    }

    public void addValue(String value) {
        values.add(value);
    }

    public void addValue(int value) {
        values.add(value);
    }

    public void addValue(Integer value) {
        values.add(value);
    }

    public void addValue(long value) {
        values.add(value);
    }

    public String getSQL() {
        return sql;
    }

    public List<Object> getValues() {
        return values;
    }

    /** True when it holds no statement of its own and none merged into it. */
    public boolean isEmpty() {
        return sql == null && merged.isEmpty();
    }

    public void merge(StatementBundle other) {
        merged.add(other);
    }

    /** This statement (if any) followed by the merged ones, in order. */
    public List<StatementBundle> getStatements() {
        List<StatementBundle> statements = new ArrayList<>();
        if (sql != null) {
            statements.add(this);
        }
        for (StatementBundle bundle : merged) {
            statements.addAll(bundle.getStatements());
        }
        return statements;
    }

    /** The statements as SQL text with their values written in, each ended by ";", one a line. */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (StatementBundle statement : getStatements()) {
            String[] parts = (statement.sql + " ").split("\\?");
            for (int i = 0; i < parts.length; i++) {
                text.append(parts[i]);
                if (i < parts.length - 1) {
                    Object value = i < statement.values.size() ? statement.values.get(i) : null;
                    text.append(value == null ? "NULL"
                            : value instanceof String ? "'" + ((String) value).replace("'", "''") + "'" : value.toString());
                }
            }
            text.setLength(text.length() - 1);
            text.append(";\n");
        }
        return text.length() == 0 ? "" : text.substring(0, text.length() - 1);
    }
}
