package se.c2.airport.bong.entity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import se.c2.AirportContext;
import se.c2.business.entity.asset.AssetManager;

/**
 * Sizes of an asset's stored files, for the download choices of the side panel.
 */
public class DownloadManager {

    /** The width x height in pixels of the asset's file in the format, or "" when it is no image. */
    public String getDimensions(int assetId, Integer representation) throws IOException {
        BufferedImage image = ImageIO.read(new File(path(assetId, String.valueOf(representation))));
        return image == null ? "" : image.getWidth() + "x" + image.getHeight();
    }

    /** The length in bytes of the asset's file in the format. */
    public long getFileLength(int assetId, String format) throws IOException {
        return new File(path(assetId, format)).length();
    }

    private static String path(int assetId, String format) throws IOException {
        AssetManager assets = AirportContext.context().getAssetManager();
        return assets.getAssetPath(assets.getAsset(assetId), format);
    }
}
