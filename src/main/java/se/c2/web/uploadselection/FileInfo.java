package se.c2.web.uploadselection;

import java.io.File;
import java.io.Serializable;

import se.c2.util.resources.RM;

/**
 * An uploaded file chosen on a page: its form value (file_&lt;n&gt;, the path below Settings/UploadDirectory,
 * optionally behind a "&lt;n&gt;$" prefix) and its size as shown.
 */
public class FileInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String fileName;
    private final String sizeAndUnit;

    public FileInfo(String fileName, String sizeAndUnit) {
        this.fileName = fileName;
        this.sizeAndUnit = sizeAndUnit;
    }

    /** The value the page sent for the file. */
    public String getFileName() {
        return fileName;
    }

    /** The plain name of the file. */
    public String getName() {
        return getFile().getName();
    }

    /** The path below the upload folder, e.g. "admin/photo.jpg". */
    public String getPath() {
        return fileName.substring(fileName.indexOf('$') + 1);
    }

    public File getFile() {
        return new File(RM.getString("Settings", "UploadDirectory"), getPath());
    }

    public String getSizeAndUnit() {
        return sizeAndUnit;
    }
}
