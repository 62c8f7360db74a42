package se.c2.util;

import se.c2.util.resources.RM;

/**
 * The installations the command-line tools work on. Each one's client is the system property
 * &lt;constant&gt;.client (default this instance's client, airport); its database is the application's
 * (database.properties, -Ddb.url=...), which the connection pool opens when it is first asked.
 */
public enum Environments {
    AssaAbloyDemo, AssaAbloyProd, BongDemo, CoopProd, WalleniusProd;

    public String getClient() {
        return System.getProperty(name() + ".client", "airport");
    }

    /** Registers the client, in its default language, for the current thread. */
    public void register() {
        RM.register(getClient());
    }
}
