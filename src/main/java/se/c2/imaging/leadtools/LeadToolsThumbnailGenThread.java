package se.c2.imaging.leadtools;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import se.brandairport.imageconverter.ImageFormat;
import se.brandairport.imageconverter.magick.ImageMagickCommandLineProcessor;
import se.brandairport.imageconverter.operation.Operations;
import se.c2.AirportContext;
import se.c2.business.entity.asset.filereference.FileReference;
import se.c2.util.resources.RM;

/**
 * Stand-in for the renderer built on a commercial imaging SDK: makes a format of an asset as a JPEG
 * scaled to fit FormOperations/format&lt;n&gt;.size (default 200) pixels, with javax.imageio; files that
 * javax.imageio cannot read (PDF, PSD, EPS, ...) go through ImageMagick's convert (stubs/).
 */
public class LeadToolsThumbnailGenThread {

    private final String assetId;
    private final String client;

    public LeadToolsThumbnailGenThread(String assetId, String client) {
        this.assetId = assetId;
        this.client = client;
    }

    /** Writes format fmt of the asset from the file src, and records it; tag names the format in errors. */
    public void generateFormat(String src, String assetId, int fmt, String tag) throws IOException, InterruptedException {
        if (RM.getClientName() == null) {
            RM.register(client);
        }
        String format = String.valueOf(fmt);
        int size = Integer.parseInt(RM.getString("FormOperations", "format" + fmt + ".size", "200"));
        File target = new File(AirportContext.context().getFileRepositoryManager().getFileRepository(fmt).getAbsoluteUNC(),
                format + "_" + assetId + ".jpg");
        writeJpeg(new File(src), target, size, tag + " of asset " + assetId);
        FileReference reference = new FileReference(Integer.parseInt(assetId), format);
        reference.setPathId(fmt);
        reference.setFileExtension(".jpg");
        AirportContext.context().getAssetManager().saveFileReference(reference);
    }

    /** Writes the file as a JPEG that fits inside size by size; what names the file in errors. */
    static void writeJpeg(File src, File target, int size, String what) throws IOException, InterruptedException {
        BufferedImage image = ImageIO.read(src);
        if (image == null) {
            ImageMagickCommandLineProcessor.process(Operations.read(src, "white", true)
                    .add(Operations.convertToSRGB()).add(Operations.fitInside(size, size))
                    .add(Operations.write(target, ImageFormat.JPEG))).execute();
        } else if (!ImageIO.write(scaled(image, size), "jpg", target)) {
            throw new IOException(what + ": no JPEG writer");
        }
    }

    /** The picture on white, scaled down to fit inside size by size. */
    private static BufferedImage scaled(BufferedImage image, int size) {
        double scale = Math.min(1.0, Math.min((double) size / image.getWidth(), (double) size / image.getHeight()));
        int width = Math.max(1, (int) Math.round(image.getWidth() * scale));
        int height = Math.max(1, (int) Math.round(image.getHeight() * scale));
        BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = result.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics.drawImage(image, 0, 0, width, height, java.awt.Color.WHITE, null);
        graphics.dispose();
        return result;
    }
}
