/*
 * Reuses the parent's request handling and replaces only the final step, so each accepted insert
 * runs on a folder-aware thread that also gets the wizard flag and upload target from the request
 * parameters.
 */
package se.c2.web.insert.actions;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.util.resources.RM;
import se.c2.web.uploadselection.FileInfo;
import se.c2.web.uploadselection.uploadcontrol.InsertWithFolderThread;

/**
 * @see se.c2.web.insert.actions.ProcessInsert
 */
public class ProcessInsertWithFolders extends ProcessInsert {
    /**
     * The Logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(ProcessInsertWithFolders.class.getName());

    /**
     * Start a new InsertWithFolderThread.
     *
     * @param currentParameters the currentParameters
     * @param filesToInsert     the filesToInsert
     */
    @Override
    protected void doInsert(Map<String, String[]> currentParameters, List<FileInfo> filesToInsert) {
        logger.debug("ProcessInsertWithFolders [Insert]");
        InsertWithFolderThread insertThread = new InsertWithFolderThread();
        // The map holds arrays, so only the first value is passed on; a missing key passes null to
        // the thread instead of failing.
        String[] productWizard = currentParameters.get("productWizard");
        insertThread.setIsProductWizard(productWizard == null ? null : productWizard[0]);
        insertThread.setCurrentParameters(currentParameters);
        insertThread.setFilesToInsert(filesToInsert);
        // An empty array is skipped like a missing key, so the upload target stays unset in both
        // cases.
        String[] addTo = currentParameters.get("addTo");
        if (addTo != null && addTo.length > 0) {
            insertThread.setUploadTo(addTo[0]);
        }
        //  Register the thread with the resource manager.
        RM.register(insertThread);
        //  OK, Let's GO!!!
        insertThread.start();
    }

}
