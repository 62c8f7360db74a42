/*
 * Handles the insertion of uploaded files as a Struts action. It builds the list of files from the
 * request parameters and marks them for insertion. SyncFileUploadControl then inserts them and
 * returns the names of files that had problems. In the index flow, the custom field values from
 * the request are copied onto every inserted asset; in content provider mode, the active selection
 * is also replaced by those assets. Outside content provider mode, confirmation mails go to the
 * user and to the administrator, and a thumbnail task is always sent last.
 */
package se.c2.web.upload;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.customfieldvalue.CustomFieldValue;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.tree.TreeModelFactory;
import se.c2.business.entity.tree.XMTreeNode;
import se.c2.business.entity.user.Session;
import se.c2.business.entity.user.User;
import se.c2.business.entity.user.role.Role;
import se.c2.business.genericcfcollectionlink.AssetCFCollectionLink;
import se.c2.business.genericcfcollectionlink.GenericCFCollectionLink;
import se.c2.business.mail.MailFacade;
import se.c2.business.messaging.MessagingFacade;
import se.c2.business.results.AssetSet;
import se.c2.business.selection.Selection;
import se.c2.business.selection.SelectionFacade;
import se.c2.business.upload.SyncFileUploadControl;
import se.c2.business.upload.UploadFacade;
import se.c2.business.util.BusinessConstants;
import se.c2.business.util.RequestParametersConvertor;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;
import se.c2.exceptions.login.ChangePasswordException;
import se.c2.exceptions.publication.FatalPublicationException;
import se.c2.exceptions.user.UserException;
import se.c2.util.collectionsmanager.TemporaryRequestKeeper;
import se.c2.web.actions.EngineAction;
import se.c2.web.uploadselection.FileInfo;
import se.c2.web.util.WebRightsMap;

public class ProcessFileInsert extends EngineAction {
    private final static Logger logger = LoggerFactory.getLogger(ProcessFileInsert.class.getName());

    @Override
    public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        // Having the right to either upload home page is enough; without either, nothing is read
        // or inserted.
        if (!WebRightsMap.hasRightTo("uploadHome.do") && !WebRightsMap.hasRightTo("uploadContentProviderHome.do")) {
            return mapping.findForward("noAccess");
        }

        // The default role, not the engine's current role, later decides which custom field values
        // are taken from the request.
        Session session = engine.getSession();
        User user = session.getUser();
        Role role = user.getDefaultRole();
        String login = user.getLogin();

        try {
        	
            UploadFacade uploadFacade = new UploadFacade(session);

            SyncFileUploadControl sfuc = new SyncFileUploadControl();

            // Every parameter is kept as an array, so repeated names keep all their values; the
            // insertion, the custom field values, the mails and the thumbnail task all use this
            // map.
            Map<String, String[]> currentParameters = RequestParametersConvertor.loadAllParameters(request);
            List<String> filesWithProblems = new ArrayList<>();

            // In the index flow the files come from parameters stored earlier for this session,
            // not from this request.
            List<FileInfo> filesToInsert = getFilesToInsert(request, currentParameters);

            // With no files, insertion and indexing are skipped, but mails and the thumbnail task
            // are still sent.
            if (filesToInsert.size() > 0) {
                uploadFacade.markAllFilesToInsert(filesToInsert);
                // OBS! This is where the files are handled. :-(
                // Also where compressed files are expanded, filenames prefixed,
                // CF:s set and so on.
                filesWithProblems = sfuc.filesInsertion(login, filesToInsert, currentParameters);

                // If any errors, we can now hope we can index the rest. :-)
                if (isInsertWithIndexFlow(request)) {
                    // This reads the assets that filesInsertion created, so it must come after
                    // that call.
                    AssetSet assets = sfuc.getAssetSet();
                    List<CustomFieldValue> cfCol = UploadFacade.getCustomFieldCollection(
                            currentParameters,
                            role);
                    // Any problem files were already left out by the insertion, so only the assets
                    // that were created get indexed.
                    indexInsertedFiles(assets, user, cfCol);
                    if (isContentProviderMode(request.getSession())) {
                        // This needs the assets that were just indexed, so it runs after
                        // indexInsertedFiles.
                        setActiveSelectionForContentProviderMode(assets);
                    }
                }
            }

            // No upload mails are sent in content provider mode.
            if (!isContentProviderMode(request.getSession())) {
                // The mail method catches and logs its own failures, so a mail error never reaches
                // the fatalError forward below.
                sendUploadNotifications(session, login, filesToInsert, currentParameters, filesWithProblems);
            }

            // Send a thumbnail task.
            MessagingFacade.sendThumbnailTask(sfuc, session, currentParameters);
        } catch (Exception e) {
            // Any exception from the facades skips the remaining steps, including the thumbnail
            // task, and sends the user to fatalError instead of a success page.
            logger.error("Failed to process file(s) for insertion.", e);
            return mapping.findForward("fatalError");
        }

        // The same session attribute that switched off mails also picks the success page.
        if (isContentProviderMode(request.getSession())) {
            return mapping.findForward("successContentProvider");
        } else {
            return mapping.findForward("success");
        }
    }

    /**
     * Deletes all assets whose custom field 119 has the given value.
     */
    protected void processFilesExisting(String value, HttpSession httpSession) {
        List<Integer> assetsToDelete = new ArrayList<Integer>();
        if (value != null) {

            try {
                // The value is bound to the placeholder rather than joined into the SQL, and rows
                // come with the highest asset id first.
                StatementBundle sqlQuery = new StatementBundle("SELECT b.assetid AS ASSETID FROM assetfreecfvalue a,assetcfcollection b " + "WHERE a.customfieldid=119 AND a.value=? "
                        + "AND a.collectionid=b.collectionid " + "ORDER BY b.assetid desc");

                sqlQuery.addValue(value); // setting value
                RowSet result = AirportContext.context().getBroker().executeRetrieveQuery(sqlQuery);
                logger.debug("ProcessInsert:: filesExisting query = " + sqlQuery);
                // A null or empty result leaves the list empty, so nothing is deleted.
                if (result != null && !result.isEmpty()) {
                    logger.debug("ProcessInsert:: filesExisting results not empty = ");
                        while (result.hasNext()) {
                            // Each row is read before next() advances the cursor, and the loop
                            // ends when hasNext() reports no more rows.
                            int assetId = ((Number) result.getElement("ASSETID")).intValue();
                            logger.debug("ProcessInsert:: filesExisting  in while assetid = " + assetId);
                            assetsToDelete.add(assetId);
                            result.next();
                        } // while
                        if (assetsToDelete.size() > 0) {

                            logger.debug("ProcessInsert:: filesExisting  going to delete " + assetsToDelete.size() + " assets");
                            // All matching assets are passed in one call, which is made in the
                            // engine user's name.
                            AirportContext.context().getAssetManager().deleteAssetCollectionConfirmation(true, assetsToDelete, engine.getUserName());
                        } // if
                } // if
            } catch (UserException | ChangePasswordException | FatalPublicationException exMV) {
                // Only these three exception types are caught; they are logged and nothing is
                // deleted. Other exceptions propagate to the caller.
                logger.error("Error while getting rowset", exMV);
            }

        }// if

    }/* <-- processFilesExisting --> */

    /**
     * For each asset, the owner is set, the given custom field values are copied onto its shared
     * custom field collection, and its internal fields are updated. The collection is then set on
     * the asset and saved. The internal field update runs before the save, so both use the same
     * values.
     */
    protected void indexInsertedFiles(AssetSet assets, User loggedUser, List<CustomFieldValue> cfVColl) {
        for (Asset asset: assets) {
            setOwner(asset, loggedUser);

            XMTreeNode treeNodeAsset = TreeModelFactory.createInstance("AssetLeaf", "asset");
            treeNodeAsset.setLeaf(asset);

            // Using the shared asset CF collection
            GenericCFCollectionLink assetCFColl = asset.getCustomFieldCollectionLink();

            // Setting CFValues on the asset's CF collection
            for (CustomFieldValue cfv: cfVColl) {
                assetCFColl.getCustomFieldValues().setCustomFieldValue(cfv);
            }

            // Asking the Manager to update the asset's internal fields (fields
            // in AssetCollection table)
            AirportContext.context().getInternalFieldManager().updateInternalField((AssetCFCollectionLink) (Object) assetCFColl);

            // Setting all the CFValues on the asset
            asset.setCustomFields(assetCFColl);
            asset.saveAllCustomFields();
        }
    }

    /**
     * The owner is the user's own name for administrators and the parent user's name otherwise. A
     * null user, or a non-administrator without a parent, gets an empty owner.
     */
    private void setOwner(Asset asset, User user) {
        String owner = "";
        if (user != null && WebRightsMap.isAdministrator(user)) {
            owner = user.getName();
        } else if (user != null) {
            User parent = user.getParentUser();
            if (parent != null) {
                owner = parent.getName();
            }
        }
        asset.setCustomFieldValue(BusinessConstants.OWNER, owner);
    }

    private boolean isContentProviderMode(HttpSession session) {
        // Only the presence of the attribute counts; its value is never read.
        return session.getAttribute("modeContentProvider") != null;
    }

    private List<FileInfo> getFilesToInsert(HttpServletRequest request, Map<String, String[]> currentParameters) {

        if (isInsertWithIndexFlow(request)) {
            // The earlier request's parameters are fetched by the current session id, so they must
            // have been stored before this request arrives.
            Map<String, String[]> oldData = TemporaryRequestKeeper.get(Session.getSession().getSessionId());
            return UploadFacade.getSelectedAssetsAndFormats(RequestParametersConvertor.convertFromMapWithArray(oldData));
        } else {
            return UploadFacade.getSelectedAssetsAndFormats(RequestParametersConvertor.convertFromMapWithArray(currentParameters));

        }
    }

    private static boolean isInsertWithIndexFlow(HttpServletRequest request) {
        // For example, ActionName=okInsert gives false and a missing ActionName gives false; any
        // other value, such as "index", gives true.
        return (request.getParameter("ActionName") != null) && (!request.getParameter("ActionName").equals("okInsert"));
    }

    private void sendUploadNotifications(
            Session session,
            String login,
            List<FileInfo> filesToInsert,
            Map<String, String[]> currentParameters,
            List<String> filesWithProblems) {
        // The user mail is sent first, then the administrator mail. Any failure, including a
        // missing class, is logged and swallowed, so the insertion still counts as a success.
        try {
            MailFacade mailFacade = new MailFacade(session);
            mailFacade.sendUploadConfirmationEmail(
                    login,
                    filesToInsert,
                    currentParameters,
                    filesWithProblems);
            mailFacade.sendUploadConfirmationEmailAdmin(
                    login,
                    filesToInsert,
                    currentParameters,
                    filesWithProblems);
        } catch (NoClassDefFoundError | Exception e) {
            logger.error("Failed to send upload confirmation mail.", e);
        }
    }
    private void setActiveSelectionForContentProviderMode(AssetSet assets) {
        SelectionFacade selectionFacade = new SelectionFacade();
        Session session = engine.getSession();
        // After switching to selection 2, its previous contents are cleared so it holds only the
        // newly indexed assets.
        selectionFacade.switchSelection(session, 2);
        Selection activeSelection = SelectionFacade.getActiveSelection(session);
        activeSelection.clearAssets();
        activeSelection.addAssets(assets);
    }
}
