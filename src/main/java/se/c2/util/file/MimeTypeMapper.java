package se.c2.util.file;

import java.net.URLConnection;
import java.util.Locale;

/**
 * The MIME type of a file by its name, and the asset family (PICTURE, PDF, MOVIE, SOUND, GENERAL) of a
 * MIME type; "" where unknown.
 */
public final class MimeTypeMapper {

    private MimeTypeMapper() {
    }

    public static String toMimeType(String fileName) {
        String mimeType = URLConnection.getFileNameMap().getContentTypeFor(fileName.toLowerCase(Locale.ROOT));
        return mimeType == null ? "" : mimeType;
    }

    /** The file name's extension with its dot, or "" when it has none. */
    public static String toExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot == -1 ? "" : fileName.substring(dot);
    }

    public static String toFamily(String fileName) {
        return getFamilyByFileType(toMimeType(fileName));
    }

    public static String getFamilyByFileType(String mimeType) {
        if (mimeType.isEmpty()) {
            return "";
        } else if (mimeType.startsWith("image/")) {
            return "PICTURE";
        } else if (mimeType.equals("application/pdf")) {
            return "PDF";
        } else if (mimeType.startsWith("video/") || mimeType.endsWith("msvideo")) {
            return "MOVIE";
        } else if (mimeType.startsWith("audio/")) {
            return "SOUND";
        }
        return "GENERAL";
    }
}
