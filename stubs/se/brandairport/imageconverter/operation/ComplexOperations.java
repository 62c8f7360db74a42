// Stand-in for the composed steps of the maker's image-converter library, which is not served by any
// registry.
package se.brandairport.imageconverter.operation;

import java.io.File;

import se.brandairport.imageconverter.ImageFormat;

public final class ComplexOperations {

    private ComplexOperations() {
    }

    /** Reads the picture and writes it as a PNG whose white background is transparent. */
    public static Operation convertToTransparentPNG(File input, File output) {
        return new Operation(input.getPath() + "[0]", "-alpha", "set", "-fuzz", "2%", "-transparent", "white")
                .add(Operations.write(output, ImageFormat.PNG));
    }
}
