/*
 * Carries out a confirmed delete of the active selection's assets. It first mails the people
 * listed in the download statistics that an earlier step left in the session under elementsMap,
 * pairing each asset's entry with a deleteReason form field. It then asks DeleteFacade which
 * assets the request picks and which of those may be deleted. It removes their zoom copies,
 * deletes the assets and records the deletion in asset history. A non-null result is put on the
 * request and forwarded to success; no picked assets, or a null result, ends in fatalError.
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

import se.c2.AirportContext;
import se.c2.business.delete.DeleteFacade;
import se.c2.business.entity.asset.AssetErrors;
import se.c2.business.entity.user.Session;
import se.c2.business.order.DownloadStatistics;
import se.c2.business.results.AssetSet;
import se.c2.business.selection.Selection;
import se.c2.business.util.BusinessConstants;
import se.c2.business.util.RequestParametersConvertor;
import se.c2.web.actions.EngineAction;
import se.c2.web.util.WebRightsMap;

/**
 * This class constructs the relevant set of assets that the user wants to remove and so proceeds by notifying the storing unit and the user as well as sending a deletion confirmation to the jsp-page.
 */
public class DeleteAssetsConfirmation extends EngineAction {
	
    /** Logger for this class */
	private static final Logger logger = LoggerFactory.getLogger(DeleteAssets.class.getName());
	/**
	 * Instance field, not written by requests; each request uses its own local user name.
	 */
	private String userName = "";
	
	@Override
	public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException {
		
		if (!WebRightsMap.hasRightTo("deleteAssets.do") && !WebRightsMap.hasRightTo("deleteFromSelection.do")) {
			return mapping.findForward("noAccess");
		}
		
		Session session = engine.getSession();
        @SuppressWarnings("unchecked")
		HashMap<String, ArrayList<DownloadStatistics>> elementsMap = (HashMap<String, ArrayList<DownloadStatistics>>) req.getSession().getAttribute("elementsMap");

		ArrayList<String> deleteReasons = new ArrayList<String>();
		// The session user's name is preferred, with the engine's name as fallback. It is used
		// only as the sender name in the mails; deletion and history use the engine's name.
		String userName;
		if(session != null && session.getUser() != null && session.getUser().getName() != null){
			userName = session.getUser().getName();
		}else{
			userName = engine.getUserName();
		}

		if (elementsMap == null) {
			elementsMap = new HashMap<String, ArrayList<DownloadStatistics>>();
		}
		
		// Reasons are matched by position: the i-th key in the map's iteration order reads
		// deleteReason plus i, and a missing field becomes an empty reason. sendNotificationMails
		// walks the same unchanged map in the same order, so its index i finds the reason read
		// here; e.g. the second key gets deleteReason1.
		if(!elementsMap.isEmpty()){
			int i =0;
			for(String key: elementsMap.keySet()){
				if(req.getParameter("deleteReason" + i) != null){
					deleteReasons.add(req.getParameter("deleteReason" + i));
				}else{
					deleteReasons.add("");
				}
				i++;
			}
			sendNotificationMails(elementsMap, deleteReasons, userName, session.getUser().getEmail());
		}
		
		logger.debug("DeleteAssetsConfirmation.process() :: init.");
		
		logger.debug("DeleteAssetsConfirmation.process() :: Getting delete facade and selection");
		DeleteFacade deleteFacade = new DeleteFacade(session);
		
		Selection selection = session.getActiveSelection();
		AssetSet assetSet = selection.getAssets();
		
		// Only the file name custom field is loaded before the facade picks assets.
		loadCustomFieldsForAssetSet(assetSet);
		
		Map<String,String> webParameters = RequestParametersConvertor.loadAllParametersAsStrings(req);
	
		List<Integer> assetCol = deleteFacade.getAssetsListForDeletion(assetSet, webParameters);
		logger.debug("DeleteAssetsConfirmation.process() :: Picked assets out for deletion from selection.");
	
		// A null or empty pick skips deletion and ends in fatalError after the session list is
		// cleared.
		if (assetCol != null && assetCol.size() > 0) {
			List<Integer> filterAssetToDelete = deleteFacade.validateAssetToDelete(assetCol);
			// When nothing passes validation, no deletion happens and the user is still sent to
			// success, without an assetAndErrorCol attribute.
			if(filterAssetToDelete.size() > 0){
				logger.debug("DeleteAssetsConfirmation.process() :: Don't forget to delete all zoomify copies and properties...");
				
				// Zoom copies are removed before the assets themselves, and history is written
				// after them.
				deleteFacade.deleteZoomify(filterAssetToDelete);
				logger.debug("DeleteAssetsConfirmation.process() :: All existing zoomify files have been deleted");
				
				AssetErrors assetAndErrorCol = deleteFacade.getDeleteConfirmation(filterAssetToDelete, engine.getUserName());
				logger.debug("DeleteAssetsConfirmation.process() :: Assets removed from the system.");

				// record the deletion in the asset history, only if there are assets to delete
				AirportContext.context().getAssetManager().processAssetDeleteHistory(filterAssetToDelete, engine.getUserName());
								
				// A null confirmation falls through to the cleanup and fatalError below.
				if(assetAndErrorCol != null){
					req.setAttribute("assetAndErrorCol", assetAndErrorCol);
					return mapping.findForward("success");
				}
			}else{
				return mapping.findForward("success");
			}
		}

		removeAttributes(req);
		
		return mapping.findForward("fatalError");
	}
	
	
	private void removeAttributes(HttpServletRequest req) {
		HttpSession session = req.getSession();
                
				session.removeAttribute("assets");
	}

	/**
	 * All downloaders of one asset get the same reason. deleteReasons must hold at least as many
	 * entries as the map has keys.
	 */
	private void sendNotificationMails(HashMap<String, ArrayList<DownloadStatistics>> elementsMap, ArrayList<String> deleteReasons, String deleteUserName, String deleteUserMail){
		int i =0;
		for(String key: elementsMap.keySet()){
			ArrayList<DownloadStatistics> tmpResults = elementsMap.get(key);
			String reason = deleteReasons.get(i);
			for(DownloadStatistics singleStatistic:tmpResults){
				singleStatistic.sendDeleteAssetNotificationMail(reason, deleteUserName, deleteUserMail);
			}
			i++;
		}
	}
	
	private void loadCustomFieldsForAssetSet (AssetSet assetSet) {
		List<Integer> cfIds = new ArrayList<Integer> ();
		cfIds.add(BusinessConstants.FILE_NAME);
		assetSet.loadCustomFieldValues(cfIds);
		logger.debug("DeleteAssetsConfirmation.process() :: Loaded custom fields.");
	}
}
