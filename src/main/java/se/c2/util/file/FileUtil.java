package se.c2.util.file;

import com.google.common.base.Function;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * What a file's name tells of its content, and file sizes.
 */
public final class FileUtil {

    /** Product files are named by a valid EAN-13 or EAN-8 code; other digit names are invalid EANs. */
    public enum FileContentIndicator {
        PRODUCT_FILE_TYPE, INVALID_EAN_FILE_TYPE, OTHER_FILE_TYPE
    }

    private FileUtil() {
    }

    public static FileContentIndicator getFileContentIndicatorFromName(String fileName) {
        String name = fileName == null ? "" : fileName;
        int dot = name.lastIndexOf('.');
        String base = dot < 0 ? name : name.substring(0, dot);
        if (!base.matches("[0-9]+")) {
            return FileContentIndicator.OTHER_FILE_TYPE;
        }
        return (base.length() == 13 || base.length() == 8) && hasValidCheckDigit(base)
                ? FileContentIndicator.PRODUCT_FILE_TYPE : FileContentIndicator.INVALID_EAN_FILE_TYPE;
    }

    /** The size in whole kilobytes, rounded up. */
    public static long getKBSize(long bytes) {
        return (bytes + 1023) / 1024;
    }

    /** The size as people read it, e.g. "512 bytes", "1.5 KB", "2.0 MB". */
    public static String getSizeAndUnit(long bytes) {
        if (bytes < 1024) {
            return bytes + " bytes";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes / 1024.0;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(java.util.Locale.ROOT, "%.1f %s", size, units[unit]);
    }

    private static boolean hasValidCheckDigit(String digits) {
        int sum = 0;
        for (int i = digits.length() - 2, weight = 3; i >= 0; i--, weight = 4 - weight) {
            sum += (digits.charAt(i) - '0') * weight;
        }
        return (10 - sum % 10) % 10 == digits.charAt(digits.length() - 1) - '0';
    }

    /** The lines of the text file (UTF-8), each passed through the function. */
    public static List<String> transformLines(Path file, Function<String, String> transformation) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(file)) {
            lines.add(transformation.apply(line));
        }
        return lines;
    }
}
