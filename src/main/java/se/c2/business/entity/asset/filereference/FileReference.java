package se.c2.business.entity.asset.filereference;

/**
 * One stored file of an asset: its format code ("5" original, "9" thumbnail, ...), the file repository
 * it lies in and its extension. The file is named &lt;format&gt;_&lt;assetId&gt;&lt;extension&gt;.
 */
public class FileReference {

    private final int assetId;
    private final String format;
    private int pathId;
    private String fileExtension = "";

    public FileReference(int assetId, String format) {
        this.assetId = assetId;
        this.format = format;
    }

    public int getAssetId() {
        return assetId;
    }

    public String getFormat() {
        return format;
    }

    public int getPathId() {
        return pathId;
    }

    public void setPathId(int pathId) {
        this.pathId = pathId;
    }

    /** With its dot, e.g. ".jpg". */
    public String getFileExtension() {
        return fileExtension;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public String getFileName() {
        return format + "_" + assetId + fileExtension;
    }
}
