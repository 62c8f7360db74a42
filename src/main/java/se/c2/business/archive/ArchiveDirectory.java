package se.c2.business.archive;

import java.io.Serializable;
import java.util.List;

/**
 * A folder inside an archive, as the unpack pages list it: its name (ending with "/"), the
 * folders and files in it, their size, and its position path ("archive,dir,..." indexes).
 */
public class ArchiveDirectory implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private List<ArchiveDirectory> dirs;
    private List<ArchiveFile> files;
    private long byteSize;
    private String size;
    private String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ArchiveDirectory> getDirs() {
        return dirs;
    }

    public void setDirs(List<ArchiveDirectory> dirs) {
        this.dirs = dirs;
    }

    public List<ArchiveFile> getFiles() {
        return files;
    }

    public void setFiles(List<ArchiveFile> files) {
        this.files = files;
    }

    public long getByteSize() {
        return byteSize;
    }

    public void setByteSize(long byteSize) {
        this.byteSize = byteSize;
    }

    /** The size as a text, as "12 KB". */
    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
