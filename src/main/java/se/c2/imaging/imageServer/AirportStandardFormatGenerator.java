package se.c2.imaging.imageServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Makes format 13, the zoomable form of a picture, with javax.imageio (stand-in for the commercial
 * imaging server). The file holds a text header and then the JPEG tiles of every zoom level, smallest
 * level first, each level row by row. The header's first line is
 * {@code <IMAGE_PROPERTIES WIDTH=".." HEIGHT=".." NUMTILES=".." NUMIMAGES="1" VERSION="1.8" TILESIZE="256" HEADERSIZE=".."/>},
 * its second the offsets of the tiles after the header, with the end of the last one: tile i is the
 * bytes from offset i to offset i+1. ZoomifyHTTPRequestHandler serves it.
 */
public class AirportStandardFormatGenerator {

    public static final int TILE_SIZE = 256;

    public void generate(File source, File destination) throws IOException {
        BufferedImage original = ImageIO.read(source);
        if (original == null) {
            throw new IOException("Not a picture javax.imageio reads: " + source);
        }
        List<int[]> levels = new ArrayList<>();
        for (int width = original.getWidth(), height = original.getHeight();; width = (width + 1) / 2, height = (height + 1) / 2) {
            levels.add(0, new int[] {width, height});
            if (width <= TILE_SIZE && height <= TILE_SIZE) {
                break;
            }
        }
        ByteArrayOutputStream tiles = new ByteArrayOutputStream();
        StringBuilder offsets = new StringBuilder("0");
        int numTiles = 0;
        for (int[] level : levels) {
            BufferedImage scaled = scale(original, level[0], level[1]);
            for (int y = 0; y < level[1]; y += TILE_SIZE) {
                for (int x = 0; x < level[0]; x += TILE_SIZE) {
                    ImageIO.write(scaled.getSubimage(x, y, Math.min(TILE_SIZE, level[0] - x), Math.min(TILE_SIZE, level[1] - y)),
                            "jpg", tiles);
                    offsets.append(',').append(tiles.size());
                    numTiles++;
                }
            }
        }
        String properties = "<IMAGE_PROPERTIES WIDTH=\"" + original.getWidth() + "\" HEIGHT=\"" + original.getHeight()
                + "\" NUMTILES=\"" + numTiles + "\" NUMIMAGES=\"1\" VERSION=\"1.8\" TILESIZE=\"" + TILE_SIZE + "\" HEADERSIZE=\"";
        String rest = "\n" + offsets + "\n";
        // the header size is written in the header itself
        int size = properties.length() + rest.length() + 3;
        while (size != properties.length() + rest.length() + 3 + String.valueOf(size).length()) {
            size++;
        }
        byte[] header = (properties + size + "\"/>" + rest).getBytes(StandardCharsets.US_ASCII);
        Files.createDirectories(destination.getAbsoluteFile().getParentFile().toPath());
        try (OutputStream out = Files.newOutputStream(destination.toPath())) {
            out.write(header);
            tiles.writeTo(out);
        }
    }

    private static BufferedImage scale(BufferedImage image, int width, int height) {
        BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = scaled.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics.drawImage(image, 0, 0, width, height, null);
        graphics.dispose();
        return scaled;
    }
}
