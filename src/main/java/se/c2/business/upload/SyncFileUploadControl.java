package se.c2.business.upload;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.business.results.AssetSet;
import se.c2.web.uploadselection.FileInfo;

/**
 * Inserts uploaded files while the request waits, and keeps the assets it made.
 */
public class SyncFileUploadControl {

    private static final Logger logger = LoggerFactory.getLogger(SyncFileUploadControl.class);

    private final AssetSet assetSet = new AssetSet();

    /** Inserts the files into the folder of the node path myPath; the names of those that failed. */
    public List<String> filesInsertion(String login, List<FileInfo> files, Map<String, String[]> parameters) {
        String nodeId = UploadFacade.lastFolderId(UploadFacade.first(parameters, "myPath"));
        List<String> problems = new ArrayList<>();
        for (FileInfo file : files) {
            try {
                assetSet.addAsset(UploadFacade.insertFile(file, nodeId, login, parameters));
            } catch (RuntimeException e) {
                logger.error("Could not insert " + file.getFileName(), e);
                problems.add(file.getName());
            }
        }
        return problems;
    }

    public AssetSet getAssetSet() {
        return assetSet;
    }
}
