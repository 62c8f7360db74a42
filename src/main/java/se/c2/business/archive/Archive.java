package se.c2.business.archive;

/**
 * An archive asset opened for unpacking: the stored file, its top folder's content, or why it
 * could not be read.
 */
public class Archive extends ArchiveDirectory {

    private static final long serialVersionUID = 1L;

    private String filePath;
    private String errorMsg;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
