package se.c2.business.entity.asset;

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
}
