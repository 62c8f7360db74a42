package se.c2.business.entity.asset;

import com.google.common.base.Function;
import com.google.common.base.Strings;

import java.io.File;

/**
 * Helpers on assets' stored files.
 */
public final class Assets {

    private Assets() {
    }

    /** Whether the file is there. */
    public static boolean exists(String fileName) {
        return fileName != null && new File(fileName).isFile();
    }

    /** The asset's value of the field, for lists of assets. */
    public static Function<Asset, String> assetToCustomFieldValue(int customFieldId) {
        return asset -> asset.getCustomFieldValue(customFieldId);
    }

    /** Pads a text at its start with the character to the length, as "123" to "0000000000123". */
    public static Function<String, String> padStart(char padding, int length) {
        return text -> Strings.padStart(text, length, padding);
    }
}
