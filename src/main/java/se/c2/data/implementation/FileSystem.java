package se.c2.data.implementation;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * File operations on the stores.
 */
public final class FileSystem {

    private FileSystem() {
    }

    /** Moves the file, replacing one at the target and making its folder when missing. */
    public static void moveFile(String source, String target) {
        try {
            Path to = Paths.get(target);
            Files.createDirectories(to.toAbsolutePath().getParent());
            Files.move(Paths.get(source), to, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
