package se.c2.web.insert.actions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.swing.tree.TreePath;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.delete.DeleteFacade;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.asset.AssetErrors;
import se.c2.business.entity.asset.AssetFileManipulator;
import se.c2.business.entity.tree.XMTreeNode;
import se.c2.business.entity.user.Session;
import se.c2.business.hierarchy.FileLibraryAdmin;
import se.c2.business.results.AssetSet;
import se.c2.business.results.SearchResultSet;
import se.c2.business.upload.UploadFacade;
import se.c2.business.util.RequestParametersConvertor;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;
import se.c2.util.collectionsmanager.TemporaryRequestKeeper;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;
import se.c2.web.uploadselection.FileInfo;
import se.c2.web.uploadselection.uploadcontrol.InsertThread;
import se.c2.web.util.WebRightsMap;

public class ProcessInsert extends EngineAction {
    /**
     * The Logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(ProcessInsert.class.getName());

    /**
     * Process the specified HTTP request, and create the corresponding HTTP
     * response (or forward to another web component that will create it).
     * Return an <code>ActionForward</code> instance describing where and how
     * control should be forwarded, or <code>null</code> if the response has
     * already been completed.
     *
     * @param mapping  The ActionMapping used to select this instance
     * @param form     The ActionForm bean for this request (if any)
     * @param request  The HTTP request we are processing
     * @param response The HTTP response we are creating
     * @throws java.io.IOException      if an input/output error occurs
     * @throws javax.servlet.ServletException if a servlet exception occurs
     */
    @Override
    public ActionForward process(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
            throws ServletException, IOException {

        //  Check nessesairy rights
        if (!WebRightsMap.hasRightTo("uploadHome.do")) {
            return mapping.findForward("noAccess");
        }

        List<FileInfo> filesInfo = new ArrayList<FileInfo>();
        Session session = Session.getSession();
        HttpSession httpSession = request.getSession();
        UploadFacade uploadFacade = new UploadFacade(session);

        //  Read the parms and put them in a map..
        Map<String, String[]> currentParameters = RequestParametersConvertor.loadAllParameters(request);
        logger.debug("ProcessInsert: " + "ActionName: " + request.getParameter("ActionName"));
        //  Check if the operation is an insert operation
        if ("okInsert".equals(request.getParameter("ActionName"))) {
            List<FileInfo> filesToInsert = null;
            logger.debug("ProcessInsert: " + "CURRENT PARAM SIZE: " + currentParameters.size());
            filesToInsert = UploadFacade.getSelectedAssetsAndFormats
                    (RequestParametersConvertor.convertFromMapWithArray(currentParameters));

            //  skipReplace = true if the user have been in the selection-screen
            //  a selection screen wich are shown if there are files wich
            //  going to replace an existing asset.
            if (request.getParameter("skipReplace") == null) {
                FileLibraryAdmin fileLibraryAdmin = new FileLibraryAdmin();
                String path = (currentParameters.get("myPath"))[0];
                TreePath treePath = fileLibraryAdmin.getTreePath(path);
                List<TemporayFileInfo> tmpfilesToReplace =
                        filesExisting(String.valueOf(((XMTreeNode) treePath.getLastPathComponent()).getId()));
                if (tmpfilesToReplace.size() > 0) {
                    Iterator<FileInfo> iter_filesToInsert = filesToInsert.iterator();
                    SearchResultSet set = new SearchResultSet();
                    while (iter_filesToInsert.hasNext()) {
                        boolean removeFromUpload = false;
                        FileInfo fileInfo = iter_filesToInsert.next();
                        for (TemporayFileInfo temporayFileInfo : tmpfilesToReplace) {
                            if (fileInfo.getName().equalsIgnoreCase(temporayFileInfo.getfileName())) {
                                Asset asset = AirportContext.context().getAssetManager().getAsset(temporayFileInfo.getAssetID());
                                ((AssetSet) set).addAsset(asset);
                                removeFromUpload = true;
                            }
                        }
                        if (removeFromUpload) {
                            filesInfo.add(fileInfo);
                            iter_filesToInsert.remove();
                        }
                    }
                    //  Check the size of the set. If its greater then zero then
                    //  at least one new file are existing in the current dir.
                    if (((AssetSet) set).size() > 0) {
                        AssetErrors assetAndErrorCol = null;
                        DeleteFacade deleteFacade = new DeleteFacade(engine.getSession());
                        assetAndErrorCol = deleteFacade.getDeleteAssetCol((AssetSet) set, 1, session.getLogin());
                        request.setAttribute("assets", assetAndErrorCol);
                    }
                }
                //  Add the fileInfoSet if exists
                if (filesInfo.size() > 0) {
                    httpSession.setAttribute("filesInfo", filesInfo);
                }
            }
            //  Check if the method should replace asset contnets
            if (request.getParameter("skipReplace") != null) {
                String myPath = request.getParameter("myPath");
                logger.debug("Current path " + myPath);
                //  Read out the fileparameter and take out any files that
                //  should replace an exising assset
                List<String> fileRemoveFromInsert = new ArrayList<String>();
                if (request.getParameterValues("file") != null) {
                    String[] file = request.getParameterValues("file");
                    AssetFileManipulator assetFileManipulator = new AssetFileManipulator();
                    for (String file1 : file) {
                        String replaceFile = request.getParameter("file_" + file1);
                        String assetReplace = request.getParameter("assetReplace_" + file1);

                        logger.debug("FilesToInsert replaceFile: " + replaceFile);
                        logger.debug("FilesToInsert assetReplace: " + assetReplace);

                        fileRemoveFromInsert.add(replaceFile);

                        if (replaceFile != null && assetReplace != null) {
                            assetFileManipulator.replaceFile(Integer.parseInt(assetReplace),
                                    replaceFile,
                                    engine.getUserName());
                        }
                    }
                }
                //  fetch the stored fileinfo
                filesToInsert = (List<FileInfo>) httpSession.getAttribute("filesInfo");
                httpSession.removeAttribute("filesInfo");
                if (filesToInsert == null) {
                    filesToInsert = new ArrayList<FileInfo>();
                }
                logger.debug("FilesToInsert orginal before replace : " + filesToInsert.size());
                Iterator<FileInfo> iter_filesToInsert = filesToInsert.iterator();
                while (iter_filesToInsert.hasNext()) {
                    FileInfo tmpfileInfo = iter_filesToInsert.next();
                    for (Object fileRemoveFromInsert1 : fileRemoveFromInsert) {
                        String fileList = (String) fileRemoveFromInsert1;
                        if (tmpfileInfo.getFileName().equalsIgnoreCase(fileList)) {
                            iter_filesToInsert.remove();
                            break;
                        }
                    }
                }
            }

            logger.debug("FilesToInsert orginal after replace : " + filesToInsert.size());
            //  Go on and insert
            if (filesToInsert.size() > 0) {
                uploadFacade.markAllFilesToInsert(filesToInsert);
                request.setAttribute("filesToInsert", filesToInsert);
                request.setAttribute("currentParameters", currentParameters);
                doInsert(currentParameters, filesToInsert);
            }
        } else {
            Map<String, String> oldData = RequestParametersConvertor.convertFromMapWithArray(
                    TemporaryRequestKeeper.get(session.getSessionId()));
            List<FileInfo> filesToInsert = null;
            filesToInsert = UploadFacade.getSelectedAssetsAndFormats(oldData);
            String keepFolders = oldData.get("keepFolders");
            if (keepFolders != null) {
                if (keepFolders.equals("checked")) {
                    currentParameters.put("keepFolders", new String[]{keepFolders});
                }
            }
            uploadFacade.markAllFilesToInsert(filesToInsert);
            request.setAttribute("filesToInsert", filesToInsert);
            request.setAttribute("currentParameters", currentParameters);
            doInsert(currentParameters, filesToInsert);
        }
        return mapping.findForward("success");
    }

    /**
     * Start the insert thread.
     *
     * @param currentParamaters the currentParameters
     * @param filesToInsert     the filesToInsert
     */
    protected void doInsert(Map<String, String[]> currentParamaters, List<FileInfo> filesToInsert) {
        InsertThread insertThread = new InsertThread();
        insertThread.setCurrentParameters(currentParamaters);
        insertThread.setFilesToInsert(filesToInsert);
        //  Register the thread with the resource manager.
        RM.register(insertThread);
        //  OK, Let's GO!!!
        insertThread.start();
    }

    /**
     * <P>Go into the database and check if there are any simalar files wich
     * exist in the same folder.
     * If we found at least one file wich will be replaced we need to go into
     * the selection screen before we able to continue..</P>
     *
     * @param folder The current upload dir
     * @return a list of files wich may (should) replace an existing asset
     */
    protected List<TemporayFileInfo> filesExisting(String folder) {
        List<TemporayFileInfo> fileToNotReplace = new ArrayList<TemporayFileInfo>();
        StatementBundle sqlQuery = new StatementBundle("select value,assetid " +
                "from AssetNode an,AssetCFCollection acc,AssetFreeCFValue afc where nodeID=? " +
                "and an.dataId=acc.assetID and acc.collectionId=afc.collectionId " +
                "and afc.customFieldId=98 order by value desc");

        sqlQuery.addValue(folder);
        RowSet result = AirportContext.context().getBroker().executeRetrieveQuery(sqlQuery);
        if (result != null && !result.isEmpty()) {
            try {
                while (result.hasNext()) {
                    TemporayFileInfo tmpFileInfo = new TemporayFileInfo(((Number) result.getElement("assetid")).intValue(),
                            result.getElement("value").toString());
                    fileToNotReplace.add(tmpFileInfo);
                    result.next();
                }
            } catch (Exception e) {
                logger.error("Error while getting rowset", e);
            }
        }
        return fileToNotReplace;
    }

    /**
     * A simple class to build an instance of an asset wich may have the same filename.
     */
    public class TemporayFileInfo {
        public int assetID = 0;
        public String fileName = "";

        public TemporayFileInfo(int assetID, String fileName) {
            this.assetID = assetID;
            this.fileName = fileName;
        }

        public int getAssetID() {
            return assetID;
        }

        public String getfileName() {
            return fileName;
        }
    }

}
