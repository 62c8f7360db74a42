/*
 * Gathers the download statistics of the assets that the request picks out of the active
 * selection, grouped by asset id string, so that a later confirmation step can mail the people who
 * downloaded them. The picked ids are saved in the session as assetsList. The grouped map is saved
 * as elementsMap, or removed when there is nothing to mail. Both outcomes forward to success.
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
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.user.Session;
import se.c2.business.order.DownloadStatistics;
import se.c2.business.results.AssetSet;
import se.c2.business.selection.Selection;
import se.c2.business.util.RequestParametersConvertor;
import se.c2.data.access.RowSet;
import se.c2.web.actions.EngineAction;

public class DeleteAssetsNotification extends EngineAction {
	
    /** Logger for this class */
	private static final Logger logger = LoggerFactory.getLogger(DeleteAssets.class.getName());
	
	@Override
	public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException {
		logger.debug("DeleteAssetsNotification.process() :: init.");
		HttpSession session = req.getSession();
		Session springSession = engine.getSession();
		
        logger.debug("DeleteAssetsConfirmation.process() :: Getting delete facade and selection");
		DeleteFacade deleteFacade = new DeleteFacade(springSession);
		
		Selection selection = springSession.getActiveSelection();
		AssetSet assetSet = selection.getAssets();
        Map<String, String> webParameters = RequestParametersConvertor.loadAllParametersAsStrings(req);
		List<Integer> assetsList = deleteFacade.getAssetsListForDeletion(assetSet, webParameters);

		
		DownloadStatistics ds= new DownloadStatistics();
		RowSet rowset = null;

		rowset = ds.getAssetsDownloadStatistic(assetsList);
		
        HashMap<String, ArrayList<DownloadStatistics>> elementsMap	= new HashMap<String, ArrayList<DownloadStatistics>>();
		
        // Each row gets its own DownloadStatistics. The row's asset id is compared with each
        // picked asset, loaded through the asset manager, and the row joins that asset's list,
        // which is created on first use. The break stops at the first match, and a row matching no
        // picked asset is dropped.
        while(rowset.hasNext()){
			ds = new DownloadStatistics();
			ds.setRowSet(rowset);
			
            for(Integer assetsList1 : assetsList) {
                Asset tmpAsset = AirportContext.context().getAssetManager().getAsset(assetsList1);
				if(tmpAsset.getAssetId() == ds.getAssetId()){
					ArrayList<DownloadStatistics> testList = null;
					boolean put = true;
					if(elementsMap.containsKey(tmpAsset.getAssetIdStr())){
						testList = elementsMap.get(tmpAsset.getAssetIdStr());
						put = false;
					}else{
						testList = new ArrayList<DownloadStatistics>();
					}
					testList.add(ds);
					if(put){
						elementsMap.put(tmpAsset.getAssetIdStr(), testList);
					}
					break;
				}
			}
			rowset.next();
		}
		session.setAttribute("assetsList", assetsList);
		// The emptyStatistic flag is set only when no row matched a picked asset.
		if(elementsMap.isEmpty()){
			req.setAttribute("emptyStatistic", "true");
			// nobody to mail: the downloaders of an earlier run must not be mailed at confirmation
			session.removeAttribute("elementsMap");
			return mapping.findForward("success");
		}else{
			session.setAttribute("elementsMap",elementsMap);
			return mapping.findForward("success");
		}
	}
}
