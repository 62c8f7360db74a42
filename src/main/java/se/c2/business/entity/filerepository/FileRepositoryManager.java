/*
 * Builds repository id's folder from the FormOperations setting fileRepository.<id>, else the
 * repository setting with "storage" appended directly.
 */
package se.c2.business.entity.filerepository;

import se.c2.util.resources.RM;

/**
 * Finds the file repositories by their ids.
 */
public class FileRepositoryManager {

    public FileRepository getFileRepository(int id) {
        return new FileRepository(RM.getString("FormOperations", "fileRepository." + id,
                RM.getString("FormOperations", "repository") + "storage"));
    }
}
