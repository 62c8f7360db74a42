package se.c2.web.util;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import se.c2.business.entity.asset.Asset;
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

    /** The address of the asset's file of the format, with its width and height ("" when unknown). */
    public static String[] getAssetDisplayInfo(String format, Asset asset) {
        String[] info = {"DocumentInspectorControl/" + asset.getAssetId() + "/thumb_f" + format, "", ""};
        String path = asset.getRealPath(format);
        try {
            BufferedImage image = path == null ? null : ImageIO.read(new File(path));
            if (image != null) {
                info[1] = String.valueOf(image.getWidth());
                info[2] = String.valueOf(image.getHeight());
            }
        } catch (IOException e) {
            // no picture there: the size stays unknown
        }
        return info;
    }
}
