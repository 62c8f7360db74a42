package se.c2.business.entity.filerepository;

import java.io.File;

/**
 * A folder where stored files lie. Repository n is FormOperations/fileRepository.n, by default the
 * folder "storage" of FormOperations/repository.
 */
public class FileRepository {

    private final String absoluteUNC;

    public FileRepository(String absoluteUNC) {
        this.absoluteUNC = absoluteUNC;
    }

    /** The folder, made when missing. */
    public String getAbsoluteUNC() {
        File folder = new File(absoluteUNC).getAbsoluteFile();
        folder.mkdirs();
        return folder.getPath();
    }
}
