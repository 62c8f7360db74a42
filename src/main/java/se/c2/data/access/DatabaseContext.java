package se.c2.data.access;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Where the application's database is: url, user and password from database.properties on the
 * class path; a system property of the same key prefixed "db." overrides each.
 */
public class DatabaseContext {

    private static DatabaseContext applicationContext;

    private final String url;
    private final String user;
    private final String password;

    public DatabaseContext(String url, String user, String password) {
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public static synchronized DatabaseContext getApplicationDatabaseContext() {
        if (applicationContext == null) {
            Properties properties = new Properties();
            try (InputStream in = DatabaseContext.class.getResourceAsStream("/database.properties")) {
                if (in != null) {
                    properties.load(in);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            applicationContext = new DatabaseContext(setting(properties, "url"), setting(properties, "user"),
                    setting(properties, "password"));
        }
        return applicationContext;
    }

    private static String setting(Properties properties, String key) {
        return System.getProperty("db." + key, properties.getProperty(key, ""));
    }

    /** The connection url; the production driver is jTDS, so this is the jTDS url there. */
    public String getJtdsConnectionUrl() {
        return url;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }
}
