/*
 * Keeps one process-wide DataSource for JDBC connections. getConnection installs a default Pool
 * when none is set. release hands a connection back to that Pool, or closes it for any other
 * DataSource. Callers pair each getConnection with one release, as PersistenceBroker does in its
 * finally blocks.
 */
package se.c2.data.implementation;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.slf4j.LoggerFactory;

import se.c2.data.access.DatabaseContext;

/**
 * Holds the application's connection pool.
 */
public final class ConnectionManager {

    private static final org.slf4j.Logger logger = LoggerFactory.getLogger(ConnectionManager.class);

    /**
     * Volatile so that a source set or cleared on one thread is seen by getConnection or release
     * on another.
     */
    private static volatile DataSource dataSource;

    private ConnectionManager() {
    }

    public static boolean isAlive() {
        return dataSource != null;
    }

    public static void configureConnectionPool(String driverClass, DatabaseContext context) {
        try {
            Class.forName(driverClass);
        } catch (ClassNotFoundException e) {
            // A missing driver class is only logged; the Pool is installed regardless.
            logger.warn("driver " + driverClass + " not found", e);
        }
        setDataSource(new Pool(context));
    }

    public static void setDataSource(DataSource source) {
        dataSource = source;
    }

    public static Connection getConnection() throws SQLException {
        if (dataSource == null) {
            // With nothing configured, the first call sets up a Pool for the jTDS driver and the
            // application context; after shutdown the next call does the same again.
            configureConnectionPool("net.sourceforge.jtds.jdbc.Driver", DatabaseContext.getApplicationDatabaseContext());
        }
        return dataSource.getConnection();
    }

    /** Hands a connection back to the pool. */
    public static void release(Connection connection) {
        if (connection == null) {
            return;
        }
        // Read once into a local so that a concurrent shutdown cannot change the source between
        // the instanceof test and the cast.
        DataSource source = dataSource;
        if (source instanceof Pool) {
            ((Pool) source).release(connection);
        } else {
            try {
                connection.close();
            } catch (SQLException e) {
                logger.error("", e);
            }
        }
    }

    public static void shutdown() {
        DataSource source = dataSource;
        // Cleared before the idle connections are closed, so that later releases close their
        // connections instead of queuing them in the dropped pool.
        dataSource = null;
        if (source instanceof Pool) {
            ((Pool) source).close();
        }
    }

    /** Keeps idle connections to the context's url for reuse. */
    static final class Pool implements DataSource {
        private final DatabaseContext context;
        private final Queue<Connection> idle = new ConcurrentLinkedQueue<>();

        Pool(DatabaseContext context) {
            this.context = context;
        }

        @Override
        public Connection getConnection() throws SQLException {
            Connection connection;
            // Closed connections in the queue are discarded, and the first open one is reused;
            // only an empty queue opens a new one.
            while ((connection = idle.poll()) != null) {
                if (!connection.isClosed()) {
                    return connection;
                }
            }
            return DriverManager.getConnection(context.getJtdsConnectionUrl(), context.getUser(), context.getPassword());
        }

        @Override
        public Connection getConnection(String user, String password) throws SQLException {
            // Never taken from the idle queue; each call opens a fresh connection.
            return DriverManager.getConnection(context.getJtdsConnectionUrl(), user, password);
        }

        void release(Connection connection) {
            try {
                // Rolls back any open transaction and restores auto-commit, so the next borrower
                // starts clean; after a commit there is nothing to undo.
                if (!connection.getAutoCommit()) {
                    connection.rollback();
                    connection.setAutoCommit(true);
                }
                idle.add(connection);
            } catch (SQLException e) {
                // When the reset fails, the connection is not queued.
                logger.error("", e);
            }
        }

        void close() {
            Connection connection;
            while ((connection = idle.poll()) != null) {
                try {
                    connection.close();
                } catch (SQLException e) {
                    logger.error("", e);
                }
            }
        }

        @Override
        public PrintWriter getLogWriter() {
            return null;
        }

        @Override
        public void setLogWriter(PrintWriter out) {
        }

        @Override
        public void setLoginTimeout(int seconds) {
        }

        @Override
        public int getLoginTimeout() {
            return 0;
        }

        @Override
        public Logger getParentLogger() {
            return Logger.getGlobal();
        }

        @Override
        public <T> T unwrap(Class<T> iface) throws SQLException {
            throw new SQLException("not a wrapper");
        }

        @Override
        public boolean isWrapperFor(Class<?> iface) {
            return false;
        }
    }
}
