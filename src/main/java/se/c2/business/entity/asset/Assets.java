package se.c2.business.entity.asset;

import com.google.common.base.Function;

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
}
