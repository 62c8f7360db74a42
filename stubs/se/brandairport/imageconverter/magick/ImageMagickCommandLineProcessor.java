// Stand-in for the command-line runner of the maker's image-converter library, which is not served by
// any registry: runs ImageMagick's convert (Debian package imagemagick) with the chain's arguments.
package se.brandairport.imageconverter.magick;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import se.brandairport.imageconverter.operation.Operation;

public final class ImageMagickCommandLineProcessor {

    private final List<String> command = new ArrayList<>();

    private ImageMagickCommandLineProcessor(Operation operation) {
        command.add("convert");
        command.addAll(operation.getArguments());
    }

    public static ImageMagickCommandLineProcessor process(Operation operation) {
        return new ImageMagickCommandLineProcessor(operation);
    }

    /** Runs convert and waits for it; a failure gives an IOException with what convert said. */
    public void execute() throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException(String.join(" ", command) + ": " + output.trim());
        }
    }
}
