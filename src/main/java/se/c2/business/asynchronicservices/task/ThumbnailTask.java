/*
 * Runs as a queued job for one asset. It either builds the asset's formats from the stored
 * original in file repository 5 or, when insertXMP is set, writes an XMP packet into the asset's
 * existing file of each format. The setters must be called before run, which reads every field.
 * run first registers the application and language with RM, then handles the formats one at a
 * time. Format 13 goes to zoomFile and any other format to the LeadTools generator. A failure in
 * one format is logged and does not stop the rest.
 */
package se.c2.business.asynchronicservices.task;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.asset.filereference.FileReference;
import se.c2.imaging.imageServer.AirportStandardFormatGenerator;
import se.c2.imaging.leadtools.LeadToolsThumbnailGenThread;
import se.c2.util.resources.RM;

/**
 * A queued task: makes the formats of an inserted asset from its stored original (the thumbnail 9, the
 * format 10 the home page's last uploads list, and, for a picture, the zoom file 13), or, with insertXMP, writes the given XMP metadata into the asset's
 * JPEG files of the formats.
 */
public class ThumbnailTask implements Serializable, Runnable {

    private static final long serialVersionUID = 1L;
    private static final Logger logger = LoggerFactory.getLogger(ThumbnailTask.class);

    private final String storageName;
    private String applicationPath;
    private Locale locale;
    private String insertedBy;
    private int assetId;
    private String applicationName;
    /**
     * Formats made when setFormats is not called; setFormats replaces this list with the caller's
     * own.
     */
    private List<String> formats = new ArrayList<>(Arrays.asList("9", "10", "13"));
    private boolean insertXMP;
    /**
     * Both maps start empty, so with no metadata set the packet carries an empty rdf:Description.
     */
    private Map<String, String> customStringXMPMetadata = new HashMap<>();
    private Map<String, String> customListXMPMetadata = new HashMap<>();

    /** The original's stored file name, e.g. "5_42.jpg". */
    public ThumbnailTask(String storageName) {
        this.storageName = storageName;
    }

    public void setApplicationPath(String applicationPath) {
        this.applicationPath = applicationPath;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public void setInsertedBy(String insertedBy) {
        this.insertedBy = insertedBy;
    }

    public void setAssetId(int assetId) {
        this.assetId = assetId;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public void setFormats(List<String> formats) {
        this.formats = formats;
    }

    public void setInsertXMP(boolean insertXMP) {
        this.insertXMP = insertXMP;
    }

    /** XMP property (such as dc:title) to text. */
    public void setCustomStringXMPMetadata(Map<String, String> customStringXMPMetadata) {
        this.customStringXMPMetadata = customStringXMPMetadata;
    }

    /** XMP property (such as dc:subject) to its comma-separated list of texts. */
    public void setCustomListXMPMetadata(Map<String, String> customListXMPMetadata) {
        this.customListXMPMetadata = customListXMPMetadata;
    }

    @Override
    public void run() {
        RM.register(applicationName, locale == null ? null : locale.getLanguage());
        RM.setApplicationPath(applicationName, applicationPath);
        File original = new File(AirportContext.context().getFileRepositoryManager().getFileRepository(5).getAbsoluteUNC(), storageName);
        for (String format : formats) {
            try {
                if (insertXMP) {
                    insertXMP(new File(new Asset(assetId).getRealPath(format)));
                } else if ("13".equals(format)) {
                    zoomFile(original);
                } else {
                    // The format text is parsed to a number here, so a format that is no number
                    // fails only this entry, which is then logged.
                    new LeadToolsThumbnailGenThread(String.valueOf(assetId), applicationName)
                            .generateFormat(original.getPath(), String.valueOf(assetId), Integer.parseInt(format), "format " + format);
                }
            } catch (Exception e) {
                logger.error("No format " + format + " for asset " + assetId + " inserted by " + insertedBy, e);
            }
        }
    }

    /** A picture's zoom file (format 13) in file repository 13. */
    private void zoomFile(File original) throws IOException {
        // Only assets of the PICTURE family get a zoom file; others return with nothing written.
        if (!"PICTURE".equals(new Asset(assetId).getFamily().getName())) {
            return;
        }
        FileReference reference = new FileReference(assetId, "13");
        reference.setPathId(13);
        reference.setFileExtension(".zoom");
        new AirportStandardFormatGenerator().generate(original,
                new File(AirportContext.context().getFileRepositoryManager().getFileRepository(13).getAbsoluteUNC(), reference.getFileName()));
        // The file reference is saved only after generate has returned, so a failed generation
        // records no reference.
        AirportContext.context().getAssetManager().saveFileReference(reference);
    }

    /** Puts an XMP packet with the metadata right after the start of a JPEG file (segment APP1). */
    private void insertXMP(File jpeg) throws IOException {
        byte[] bytes = Files.readAllBytes(jpeg.toPath());
        // A JPEG starts with the two bytes FF D8. Anything shorter or different is rejected before
        // the file is changed.
        if (bytes.length < 2 || (bytes[0] & 0xff) != 0xff || (bytes[1] & 0xff) != 0xd8) {
            throw new IOException("No JPEG file: " + jpeg);
        }
        StringBuilder rdf = new StringBuilder();
        customStringXMPMetadata.forEach((key, value) -> rdf.append('<').append(key).append('>').append(xml(value))
                .append("</").append(key).append('>'));
        customListXMPMetadata.forEach((key, value) -> {
            rdf.append('<').append(key).append("><rdf:Bag>");
            // A list value "a, b" becomes two rdf:li items, a and b, because each comma-split
            // piece is trimmed.
            for (String item : value.split(",")) {
                rdf.append("<rdf:li>").append(xml(item.trim())).append("</rdf:li>");
            }
            rdf.append("</rdf:Bag></").append(key).append('>');
        });
        byte[] packet = ("http://ns.adobe.com/xap/1.0/\0<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF"
                + " xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"><rdf:Description rdf:about=\"\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:photoshop=\"http://ns.adobe.com/photoshop/1.0/\">"
                + rdf + "</rdf:Description></rdf:RDF></x:xmpmeta>").getBytes(StandardCharsets.UTF_8);
        // The new file holds SOI (2 bytes), the APP1 marker (2), the length (2), the packet, and
        // then the old file minus its own SOI. That adds up to 2 + 2 + 2 + P + (N - 2) = N + P +
        // 4, and the old segments follow unchanged.
        byte[] out = new byte[bytes.length + packet.length + 4];
        out[0] = (byte) 0xff;
        out[1] = (byte) 0xd8;
        out[2] = (byte) 0xff;
        out[3] = (byte) 0xe1;
        // The segment length counts its own two bytes but not the marker, and is written
        // big-endian. A 300-byte packet gives 302, written as 01 then 2E. The field holds 16 bits,
        // so the packet can be at most 65533 bytes.
        out[4] = (byte) ((packet.length + 2) >> 8);
        out[5] = (byte) (packet.length + 2);
        System.arraycopy(packet, 0, out, 6, packet.length);
        System.arraycopy(bytes, 2, out, 6 + packet.length, bytes.length - 2);
        Files.write(jpeg.toPath(), out);
    }

    private static String xml(String text) {
        // Ampersands are replaced first so the entities added by the later replacements are not
        // escaped again; "A&B<C" gives "A&amp;B&lt;C".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
