/*
 * Runs StatementBundles on connections borrowed from ConnectionManager and releases each
 * connection in a finally block. Writes go through execute, which flattens the bundle with
 * getStatements and runs it as one transaction. Reads copy the whole ResultSet into a RowSet.
 * Public methods other than updateObject wrap SQLException in an IllegalStateException carrying
 * the SQL.
 */
package se.c2.data.implementation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;
import se.c2.data.access.Storable;

/**
 * Runs statements on the pooled connections.
 */
public class PersistenceBroker {

    /** Runs the statement, or all the merged ones in one transaction. */
    public void executeQuery(StatementBundle bundle) {
        try {
            execute(bundle);
        } catch (SQLException e) {
            throw new IllegalStateException(bundle.getSQL(), e);
        }
    }

    /** Runs the statements that store the object, in one transaction; the second argument is unused. */
    public void updateObject(Storable object, Object unused) throws SQLException {
        // save builds the bundle, which then runs in one transaction like executeQuery.
        execute(object.save());
    }

    private void execute(StatementBundle bundle) throws SQLException {
        Connection connection = null;
        try {
            connection = ConnectionManager.getConnection();
            // With auto-commit off nothing is kept until the commit: if the third of three
            // statements fails, the first two are undone too.
            connection.setAutoCommit(false);
            for (StatementBundle statement : bundle.getStatements()) {
                // Each statement is closed before the next is prepared.
                try (PreparedStatement ps = prepare(connection, statement)) {
                    ps.execute();
                }
            }
            connection.commit();
        } catch (SQLException e) {
            // connection is still null when getConnection itself failed; rollback skips that case.
            rollback(connection);
            throw e;
        } finally {
            // The pool's release puts auto-commit back to true for the next borrower.
            ConnectionManager.release(connection);
        }
    }

    /** Runs a query and returns its rows, keyed by lower-case column label. */
    public RowSet executeRetrieveQuery(StatementBundle bundle) {
        Connection connection = null;
        try {
            connection = ConnectionManager.getConnection();
            try (PreparedStatement ps = prepare(connection, bundle); ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData meta = rs.getMetaData();
                List<Map<String, Object>> rows = new ArrayList<>();
                while (rs.next()) {
                    Map<String, Object> row = new HashMap<>();
                    for (int i = 1; i <= meta.getColumnCount(); i++) {
                        // Lower-cased because RowSet.getElement lower-cases its argument: a label
                        // AssetId is stored as assetid and found by getElement("ASSETID").
                        row.put(meta.getColumnLabel(i).toLowerCase(), rs.getObject(i));
                    }
                    rows.add(row);
                }
                // Every row has been read already, so the RowSet still works after the connection
                // is released.
                return new RowSet(rows);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(bundle.getSQL(), e);
        } finally {
            ConnectionManager.release(connection);
        }
    }

    /** Runs an update and returns the generated key of the first row, or -1. */
    public int executeInsert(StatementBundle bundle) {
        Connection connection = null;
        try {
            connection = ConnectionManager.getConnection();
            try (PreparedStatement ps = connection.prepareStatement(bundle.getSQL(), PreparedStatement.RETURN_GENERATED_KEYS)) {
                bind(ps, bundle);
                ps.executeUpdate();
                try (ResultSet keys = ps.getGeneratedKeys()) {
                    // Only the first key of the first row is read, as an int; when no key comes
                    // back the result is -1.
                    return keys.next() ? keys.getInt(1) : -1;
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(bundle.getSQL(), e);
        } finally {
            ConnectionManager.release(connection);
        }
    }

    /**
     * The caller owns the returned statement and closes it.
     */
    private static PreparedStatement prepare(Connection connection, StatementBundle bundle) throws SQLException {
        PreparedStatement ps = connection.prepareStatement(bundle.getSQL());
        bind(ps, bundle);
        return ps;
    }

    private static void bind(PreparedStatement ps, StatementBundle bundle) throws SQLException {
        List<Object> values = bundle.getValues();
        for (int i = 0; i < values.size(); i++) {
            // JDBC parameters count from 1, so values[0] fills the first ? mark.
            ps.setObject(i + 1, values.get(i));
        }
    }

    private static void rollback(Connection connection) {
        if (connection != null) {
            try {
                connection.rollback();
            } catch (SQLException ignored) {
                // the original failure is reported
            }
        }
    }
}
