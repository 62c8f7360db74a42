package se.c2.business.archive;

import java.io.Serializable;

/**
 * A file inside an archive: its name, its entry name with the folders ("a/b/c.jpg"), its size as a
 * text and in bytes, and its position path ("archive,dir,...,file" indexes).
 */
public class ArchiveFile implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String longName;
    private final String size;
    private final long byteSize;
    private String path;

    public ArchiveFile(String name, String longName, String size, long byteSize) {
        this.name = name;
        this.longName = longName;
        this.size = size;
        this.byteSize = byteSize;
    }

    public String getName() {
        return name;
    }

    public String getLongName() {
        return longName;
    }

    public String getSize() {
        return size;
    }

    public long getByteSize() {
        return byteSize;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
