package se.c2.web.util;

import se.c2.util.resources.RM;

/**
 * Where views and scripts lie in the web root.
 */
public final class JspPath {

    private static final String JSP_FOLDER = "/jsp/";

    private JspPath() {
    }

    /** The context-relative path of a view under jsp/. */
    public static String getJspPath(String jspFile) {
        return jspFile.startsWith("/") ? jspFile : JSP_FOLDER + jspFile;
    }

    /** The URL of a file in a folder of the web root, such as a script under javascript/. */
    public static String getJSPath(String file, String folder) {
        return "/" + RM.getClientName() + "/" + folder + "/" + file;
    }
}
