package se.c2.data.implementation;

import java.sql.SQLException;

import javax.sql.DataSource;

import se.c2.data.access.DatabaseContext;

/**
 * Connection pools for command-line tools, which run without the web application's listener.
 */
public final class ServiceConnectionManager {

    private ServiceConnectionManager() {
    }

    public static DataSource getConnectionPool(String client, DatabaseContext context) throws SQLException {
        return new ConnectionManager.Pool(context);
    }
}
