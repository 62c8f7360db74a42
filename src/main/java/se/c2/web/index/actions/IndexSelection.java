/*
 * Builds the paged index view for several assets at once. process takes its assets from the active
 * selection when "sel" is present; otherwise it uses the navigable entity named by the session's
 * context and contextId. shouldAddAssetToNewList keeps only the assets the user may index. Icon,
 * file name and preview custom fields are written into the request only for assets inside the
 * requested page. The filtered set replaces the contents of the AssetSet, which goes to the page
 * with its size and the paging values.
 */
package se.c2.web.index.actions;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.customfieldvalue.CustomFieldValue;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.user.User;
import se.c2.business.entity.user.role.Role;
import se.c2.business.navigationcontrol.NavigableEntity;
import se.c2.business.results.AssetSet;
import se.c2.business.selection.SelectionFacade;
import se.c2.business.util.BusinessConstants;
import se.c2.business.util.ServletFacade;
import se.c2.exceptions.user.ExpiredSessionException;
import se.c2.util.cache.Cache;
import se.c2.util.cache.CacheFactory;
import se.c2.web.actions.EngineAction;
import se.c2.web.util.ServletManager;
import se.c2.web.util.Utilities;

/**
 * Prepares the index page for a selection of assets, or for the assets of the
 * current context. Can be several assets at once.
 */
public class IndexSelection extends EngineAction {

	private static final Logger logger = LoggerFactory.getLogger(IndexSelection.class);

	@SuppressWarnings("rawtypes")
	@Override
	public ActionForward process(final ActionMapping mapping, final ActionForm form,
			final HttpServletRequest request, final HttpServletResponse response) throws IOException, ServletException {
		// Removes the "10_sv" entry from the shared "CustomField" cache on every request, before
		// any field lookup below.
		final Cache cfCache = CacheFactory.getCache("CustomField");
		cfCache.remove("10_sv");
		ServletManager.cacheDisabled(request, response);
		
    	Role role = null;
		// If the session has expired, the exception is only printed; role stays null and that null
		// is passed to every custom field lookup below.
		try {role = engine.getSession().getUser().getRole();
        } catch (ExpiredSessionException e) { e.printStackTrace(); }

		//We need to have an AssetSet for the paging on this page. If we are
		//indexing selection, that we already have, otherwise we need to load
		//it and filter out assets we do not have right to index:

		AssetSet assets;
		final String context = (String) request.getSession().getAttribute("context");
		final String contextId = (String) request.getSession().getAttribute("contextId");
		// Only the presence of "sel" matters here; its value is never read.
		if (request.getParameter("sel") == null) {
			try {
				// Any failure while building the navigable entity or reading its assets ends the
				// request at "fatalError".
				final NavigableEntity navEntity = NavigableEntity.getInstance(context, contextId, null);
				assets = navEntity.getAssets();
			} catch (Exception e) {
				logger.error("Failed to initialize the NavigableEntity. Context: " + context + " ContextId: " + contextId);
				return mapping.findForward("fatalError");
			}
		} else {
			assets = SelectionFacade.getActiveAssetSet(engine.getSession());
		}

		// The position and pagesize:
		int offset = 0;
		// By default the first 50 permitted assets are shown. A non-numeric offset or pageSize
		// makes parseInt throw NumberFormatException, which is not caught here.
		int pageSize = 50;
		if (request.getParameter("offset") != null) {
			offset = Integer.parseInt(request.getParameter("offset"));
		}

		if (request.getParameter("pageSize") != null) {
			pageSize = Integer.parseInt(request.getParameter("pageSize"));
		}

		request.setAttribute("offset", offset);
		request.setAttribute("pageSize", pageSize);

		// -------------------------------------------------------
		// SET ASSET SELECTION ATTRIBUTES
		// -------------------------------------------------------
		final ServletFacade servletFacade = new ServletFacade();
		
		// The LinkedHashSet keeps the source order used for paging and drops any asset equal to
		// one already added.
		Set<Asset> newAssetList = new LinkedHashSet<Asset>();
		
		int index = 0;
		String[] assetDisplayInfo;
		Map<Integer, List<CustomFieldValue>> assetPreviewCustomFields = new HashMap<Integer, List<CustomFieldValue>>();
		List<CustomFieldValue> customFieldValuesList;
		
		for (Asset asset : assets.getAssets()) {		
			if(shouldAddAssetToNewList(asset)){				
				newAssetList.add(asset);
				// Prevents to get assetPreviewCustomFields outside of the offset/pageSize range
				if (index >= offset && index < (offset + pageSize) ){
					// index counts only assets that passed the filter, so the page window applies
					// to the filtered order. For example, offset 50 and pageSize 50 fill in
					// attributes for the 51st to 100th permitted assets, while every permitted
					// asset still enters newAssetList.
					assetDisplayInfo = Utilities.getAssetDisplayInfo("9", asset);				
					// Keys carry the asset id as a suffix, for example "assetIconSrc42"; elements
					// 0, 1 and 2 of the display info give the source, width and height.
					request.setAttribute("assetIconSrc" + asset.getAssetId(), assetDisplayInfo[0]);
					request.setAttribute("assetIconWidth" + asset.getAssetId(), assetDisplayInfo[1]);
					request.setAttribute("assetIconHeight" + asset.getAssetId(), assetDisplayInfo[2]);	
					request.setAttribute("fileName" + asset.getAssetId(),asset.getCustomFieldValue(BusinessConstants.FILE_NAME));
					// resetCFColl runs before each per-asset fetch and once more after the loop.
					servletFacade.resetCFColl();
					customFieldValuesList = servletFacade.getOrderedAssetCFByOperationList(asset.getAssetId(), 2, role);					
					assetPreviewCustomFields.put(asset.getAssetId(), customFieldValuesList);
				}
				// increases index only for assets added to the new list, even if they
				// are not part of this page to display 
				index++;
			}
		}
		servletFacade.resetCFColl();
		// The AssetSet obtained above now holds only the permitted assets, so assetsSize counts
		// those rather than the source total.
		assets.setAssets(newAssetList);
		
		request.setAttribute("assetPreviewCustomFields", assetPreviewCustomFields);
		if (request.getParameter("sel") != null) {
			request.setAttribute("selTemp", "&sel=1");
		}
		// Only the exact value "checked" gives an empty showStatus and isChecked true; any other
		// value, or none, gives "none" and false.
		if ("checked".equals(request.getParameter("showStatus"))) { 
			request.setAttribute("showStatus", ""); 
			request.setAttribute("isChecked", Boolean.valueOf(true)); 
		} else { 
			request.setAttribute("showStatus", "none"); 
			request.setAttribute("isChecked", Boolean.valueOf(false)); 
		}
		
		request.setAttribute("customFields", servletFacade.getCFCollectionFields(3,role));

		request.setAttribute("assets", assets);
		request.setAttribute("assetsSize", Integer.valueOf(assets.getAssets().size()));
		request.setAttribute("isSelection", "true");
		request.setAttribute("pageName", "index");
		request.setAttribute("task", "indexSelection");
		request.setAttribute("return", "home.do");
		
		return mapping.findForward("success");
	}
	
	/**
	 * 
	 * @param asset
	 * @return true if the asset can be added
	 */
	@SuppressWarnings("unchecked")
	private boolean shouldAddAssetToNewList(final Asset asset) {
		// Checks run in a fixed order. The asset is kept if the current user inserted it, or if
		// the user holds the SUPERADMIN or BAADMIN right. Otherwise it is kept if the user holds
		// the ADMIN right and the inserter appears in getChildren or getParentChildren. A missing
		// inserter code never equals the user name, so such assets pass only through these rights.
		final String insertedByUserName = asset.getCustomFieldCode(BusinessConstants.INSERTION_BY);
		
		if (engine.getUserName().equals(insertedByUserName)) {
			return true;
		}
		
		if (engine.hasRightTo("ENGINE.ROLEDETAILS.SUPERADMIN") || engine.hasRightTo("ENGINE.ROLEDETAILS.BAADMIN")) {
			return true;
		}
		
		if (engine.hasRightTo("ENGINE.ROLEDETAILS.ADMIN")) {
			// For users with only the ADMIN right, the user record is fetched again for every
			// asset that reaches this point.
			final User currentUser = AirportContext.context().getUserManager().getUser(engine.getUserName());
			if (currentUser.getChildren().contains(insertedByUserName) 
					|| currentUser.getParentChildren().contains(insertedByUserName)) {
				return true;
			}
		}
		
		return false;
	}
}
