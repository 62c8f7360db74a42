package se.c2.web.util;

import java.io.File;

import se.c2.util.resources.RM;

/**
 * Small helpers of the web layer.
 */
public final class Utilities {

    private Utilities() {
    }

    /** The client is the last folder name of the web root; the web root is remembered for it. */
    public static String getClientName(String realPath) {
        if (realPath == null) {
            return RM.getClientName();
        }
        String client = new File(realPath).getName();
        RM.setApplicationPath(client, realPath);
        return client;
    }

    /** The last segment of a URI, such as "home.do". */
    public static String extractURIName(String uri) {
        if (uri == null) {
            return "";
        }
        String name = uri.contains("?") ? uri.substring(0, uri.indexOf('?')) : uri;
        return name.substring(name.lastIndexOf('/') + 1);
    }
}
