package se.c2.business.entity.asset.family;

/**
 * A format an asset can be handed out in, named by its code ("5" the original file, others the
 * renditions described in the GraphicOptions bundle).
 */
public class Format {

    private final String format;

    public Format(String format) {
        this.format = format;
    }

    public String getFormat() {
        return format;
    }

    /** The format code, as the lists and forms use it. */
    @Override
    public String toString() {
        return format;
    }
}
