/*
 * Prepares the delete page for the assets in the user's active selection. After a rights check it
 * clears the session's asset list. When the selection is not empty, it puts the configured column
 * labels on the request, along with a per-asset map of id, file type, size and name, and the
 * assets with any delete errors from DeleteFacade. It then disables caching, sets fixed page
 * attributes and forwards to success. The column configuration, a count plus one custom field id
 * per column, is read here for labels and by the static id method.
 */
package se.c2.web.htmldeleteassets.actions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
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

import se.c2.business.customfield.CustomField;
import se.c2.business.delete.DeleteFacade;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.asset.AssetErrors;
import se.c2.business.entity.user.Session;
import se.c2.business.results.AssetSet;
import se.c2.business.selection.Selection;
import se.c2.business.util.BusinessConstants;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;
import se.c2.web.util.ServletManager;
import se.c2.web.util.WebRightsMap;

/**
 * This class constructs the content for the image that is going to be removed and propagates that information to the jsp-page. Also sets some necessary conditions for the ability to properly view the page. 
 */
public class DeleteAssets extends EngineAction {

	/** Logger for this class */
	private static final Logger logger = LoggerFactory.getLogger(DeleteAssets.class);

	/** Properties file */
	public static final String GUI_DELETE_ASSETS_PROPERTIES_FILE = "GUI_DeleteAssets";

		@Override
	public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		// Either of the two delete rights is enough; only a user with neither is sent to noAccess.
		if (!WebRightsMap.hasRightTo("deleteAssets.do") && !WebRightsMap.hasRightTo("deleteFromSelection.do")) {
			return mapping.findForward("noAccess");
		}

        HttpSession httpSession = request.getSession();
        
        // Dropping the session copy first keeps assets from an earlier request off the page; the
        // fresh list goes on the request below.
        httpSession.removeAttribute("assets");
		
		Session session = engine.getSession();
		
		DeleteFacade deleteFacade = new DeleteFacade(session);
		
		Selection selection = session.getActiveSelection();

		
		
        AssetSet assetSet = selection.getAssets();

		// With an empty selection none of the asset attributes are set, and the page gets only the
		// fixed attributes below.
		if (assetSet.size() > 0) {			
            request.setAttribute("cfIdLabels", getDeleteAssetCustomFieldLabels());
            setDeleteAssetInformation(assetSet, request);
			AssetErrors assetAndErrorCol = deleteFacade.getDeleteAssetCol(assetSet, selection.getSelectionId(), engine.getUserName());

			// A null result from the facade leaves the header empty and the assets attribute null.
			request.setAttribute("headerInfo", assetAndErrorCol == null ? "" : RM.getString(GUI_DELETE_ASSETS_PROPERTIES_FILE, "headerInfoDelete"));


			request.setAttribute("assets", assetAndErrorCol != null ? assetAndErrorCol.getAssetsCollection() : null);
		}

		ServletManager.cacheDisabled(request, response);

		request.setAttribute("pageName", "DeleteImage");
		request.setAttribute("frameName", "page");
		request.setAttribute("onLoad", "");
		request.setAttribute("operation", "deleteAssets");
		request.setAttribute("permision", "yes");

		return mapping.findForward("success");
	}

    /**
     * Read-only row for the page; as an inner class, each instance holds a reference to the
     * enclosing action.
     */
    public class DeleteAssetInformation {
        private final String assetIdStr, fileType, fileSize, fileName;
        public String getAssetIdStr () {
            return assetIdStr;
        }
        public String getFileType () {
            return fileType;
        }
        public String getFileSize () {
            return fileSize;
        }
        public String getFileName () {
            return fileName;
        }

        public DeleteAssetInformation(String assetIdStr, String fileType, String fileSize, String fileName) {
            this.assetIdStr = assetIdStr;
            this.fileType = fileType;
            this.fileSize = fileSize;
            this.fileName = fileName;
        }
    }

    /**
     * Keys each row by numeric asset id, so a second asset with the same id replaces the first.
     * The file name is the FILE_NAME custom field value.
     */
    public void setDeleteAssetInformation(AssetSet assets, HttpServletRequest request) {       
        Map<Integer, DeleteAssetInformation> deleteAssetCustomFieldsMap = new HashMap<Integer, DeleteAssetInformation>();
        for (Asset asset: assets) {
            String assetIdStr = asset.getAssetIdStr();
            String fileType = asset.getFileTypeLabel();
            String fileSize = asset.getAssetFileSize();
            String fileName = asset.getCustomFieldValueForList(BusinessConstants.FILE_NAME);
            DeleteAssetInformation deleteAssetInformation = new DeleteAssetInformation(assetIdStr, fileType, fileSize, fileName);
            
            deleteAssetCustomFieldsMap.put(asset.getAssetId(), deleteAssetInformation);
        }
        
        request.setAttribute("deleteAssetCustomFieldsMap", deleteAssetCustomFieldsMap);
    }
    
    private List<String> getDeleteAssetCustomFieldLabels() {
        List<String> customFieldLabels = new ArrayList<String>();
        // The count defaults to 0 when unset, giving an empty list. With a count of 2, the ids
        // come from DeleteAsset.col_0 and DeleteAsset.col_1, and each id is turned into its
        // field's name.
        int count = Integer.parseInt(RM.getString("Lists", "DeleteAsset.cant_columns", "0"));
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                Integer customFieldId = Integer.valueOf(RM.getString("Lists", "DeleteAsset.col_" + i));
                customFieldLabels.add(CustomField.getInstance(customFieldId).getName());
            }
        }
        return customFieldLabels;
    }
    
    /**
     * Reads the same keys as the label lookup but returns the raw ids in column order.
     */
    public static List<Integer> getDeleteAssetCustomFieldIds() {
        List<Integer> customFields = new ArrayList<Integer>();
        int count = Integer.parseInt(RM.getString("Lists", "DeleteAsset.cant_columns", "0"));
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                customFields.add(Integer.valueOf(RM.getString("Lists", "DeleteAsset.col_" + i)));
            }
        }
        return customFields;
    }
}
