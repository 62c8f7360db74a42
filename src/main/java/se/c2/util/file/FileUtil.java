package se.c2.util.file;

/**
 * What a file's name tells of its content.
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

    private static boolean hasValidCheckDigit(String digits) {
        int sum = 0;
        for (int i = digits.length() - 2, weight = 3; i >= 0; i--, weight = 4 - weight) {
            sum += (digits.charAt(i) - '0') * weight;
        }
        return (10 - sum % 10) % 10 == digits.charAt(digits.length() - 1) - '0';
    }
}
