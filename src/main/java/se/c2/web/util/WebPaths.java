package se.c2.web.util;

/**
 * Folders of the web root as URL paths.
 */
public final class WebPaths {

    private WebPaths() {
    }

    public static String getIconsPath() {
        return "/Images/Icons";
    }
}
