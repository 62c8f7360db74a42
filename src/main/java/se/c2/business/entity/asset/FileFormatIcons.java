package se.c2.business.entity.asset;

import java.io.InputStream;

/**
 * The images shown for an asset whose own picture is missing: by family name (PICTURE, PDF, ...)
 * or PROCESSING while its thumbnail is being made; icons/&lt;KEY&gt;.gif on the class path, else
 * the blank icons/default.gif.
 */
public final class FileFormatIcons {

    private FileFormatIcons() {
    }

    public static InputStream getIcon(String key) {
        InputStream icon = FileFormatIcons.class.getResourceAsStream("/icons/" + key + ".gif");
        return icon != null ? icon : FileFormatIcons.class.getResourceAsStream("/icons/default.gif");
    }
}
