// Stand-in for the single steps of the maker's image-converter library, which is not served by any
// registry: each gives the convert arguments that do it.
package se.brandairport.imageconverter.operation;

import java.io.File;

import se.brandairport.imageconverter.ImageFormat;

public final class Operations {

    private Operations() {
    }

    /** Reads the first page or frame, on the background colour; flatten merges its layers onto it. */
    public static Operation read(File input, String background, boolean flatten) {
        Operation read = new Operation(input.getPath() + "[0]", "-background", background);
        return flatten ? read.add(new Operation("-flatten")) : read;
    }

    public static Operation convertToSRGB() {
        return new Operation("-colorspace", "sRGB");
    }

    /** Scales down, keeping the proportions, to fit inside the box; smaller pictures stay as they are. */
    public static Operation fitInside(int width, int height) {
        return new Operation("-resize", width + "x" + height + ">");
    }

    public static Operation write(File output, ImageFormat format) {
        return new Operation(format.getMagickPrefix() + output.getPath());
    }
}
