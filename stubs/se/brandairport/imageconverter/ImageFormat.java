// Stand-in for the image format of the maker's image-converter library, which is not served by any
// registry: the formats its callers write, named as ImageMagick's convert names them.
package se.brandairport.imageconverter;

public enum ImageFormat {
    JPEG, PNG;

    /** The prefix that makes convert write this format whatever the file's name. */
    public String getMagickPrefix() {
        return name() + ":";
    }
}
