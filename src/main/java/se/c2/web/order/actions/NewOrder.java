/*
 * Builds the order page for the assets in the current session's active selection. `init` runs once
 * and asks `OrderFacade` to write a custom-transformation JavaScript file for every configured
 * language. `process` bulk-loads the needed custom fields and splits the assets into restricted
 * and downloadable sets for the current user. It then places page attributes in the request:
 * restricted file names, and per-asset values whose names end with the asset id. Last, it sets the
 * UI modes and user details and forwards to `succOrder`. An empty selection forwards to `error`
 * instead, and a reflective failure forwards to `fatalError`.
 */
package se.c2.web.order.actions;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.asset.Assets;
import se.c2.business.entity.asset.family.Format;
import se.c2.business.entity.user.Session;
import se.c2.business.entity.user.User;
import se.c2.business.order.OrderFacade;
import se.c2.business.results.AssetSet;
import se.c2.business.selection.SelectionFacade;
import se.c2.business.util.BusinessConstants;
import se.c2.business.util.ServletFacade;
import se.c2.util.file.MimeTypeMapper;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;
import se.c2.web.order.list.AdvancedOrderListUtil;
import se.c2.web.results.actions.util.ButtonsVisibility;

public class NewOrder extends EngineAction {
	
	/**
	 * Used when an asset's resolution field is null or empty, so such an asset is shown with
	 * resolution "72".
	 */
	private final static String DEFAULT_RESOLUTION = "72";
	private static final Logger logger = LoggerFactory.getLogger(NewOrder.class);
	/**
	 * These custom fields are loaded in one call before any per-asset reads, so later
	 * `getCustomFieldValue` calls for file name, width, height and resolution find loaded values.
	 */
	private final static List<Integer> cfIds = Arrays.asList(BusinessConstants.FILE_NAME, BusinessConstants.WIDTH,
	  BusinessConstants.HEIGHT, BusinessConstants.RESOLUTION, BusinessConstants.RESTRICTION_STATE);
	
	/**
	 * Preload the custom transformation employ to a file for use in the JS for the simple transformation page.
	 */
	@Override
	public void init() {
		// The servlet context's real path of the web application root is handed to the facade as
		// the base for the generated file.
		String realPath = servlet.getServletContext().getRealPath("");
		
		List<String> langs = ServletFacade.getLanguages();
		
		OrderFacade orderFacade = new OrderFacade();
		// Any exception is only logged as a warning, so `init` always completes and the action
		// stays usable.
		try {
			orderFacade.createCustomTransformationJsFile(langs,realPath);
		} catch (Exception ioe) {
			logger.warn("Error trying to create the customTransformation.js file in language",ioe);
		}
	}
	
	@Override
	public ActionForward process(ActionMapping mapping, ActionForm form, final HttpServletRequest request,
		final HttpServletResponse response) throws ServletException, IOException {
		
		Session session = Session.getSession();
		
		AssetSet assets = SelectionFacade.getActiveAssetSet(session);
		
		// A null or empty selection stops here. The message is looked up under the key
		// `errorOM1.<role>`, and the `errorOM1.DEFAULT` text is passed as the fallback.
		if (assets == null || assets.size() == 0) {
			// Order module error
			String error = RM.getString("Error", "errorOM1." + engine.getRole(), RM.getString("Error", "errorOM1.DEFAULT"));
	    request.setAttribute("errorMsg", error);
			return mapping.findForward("error");
		}
		
		// This must run before the restriction filtering and `setOrderAssets`, because both work
		// on custom field values of these same asset objects.
		assets.loadCustomFieldValues(cfIds);
		
		// The restricted set and the downloadable set are both derived from the full selection for
		// the same user name. Restricted assets are only listed by file name, while only
		// downloadable assets get per-asset order attributes.
		AssetSet restrictedAssets = AirportContext.context().getProcessRestrictionsManager().getRestrictedAssets(
		  assets, engine.getUserName());
		
		AssetSet downloadableAssets = AirportContext.context().getProcessRestrictionsManager().filterDownloadableAssets(
		  assets, engine.getUserName());
		
		// set them for the JSP
		List<Asset> restrictedAssetList = new ArrayList<Asset>(restrictedAssets.getAssets());
		// Guava's `Lists.transform` returns a lazy view, so each file name is read from its asset
		// only when the JSP iterates the list. The list is built from a copy of the restricted
		// assets.
		request.setAttribute(
			"restrictedFiles",
			Lists.transform(restrictedAssetList, Assets.assetToCustomFieldValue(BusinessConstants.FILE_NAME)));
		
		// If building the per-asset attributes fails, the page is abandoned with `fatalError` and
		// none of the later attributes are set.
		try {
			setOrderAssets(downloadableAssets, request);
		} catch (ReflectiveOperationException roe) {
			logger.error("Failed to set Assets for download.", roe);
			
			return mapping.findForward("fatalError");
		}
		
		// Each section's mode is resolved independently, so the asset list and the custom fields
		// can show different modes.
		request.setAttribute("listMode", getMode("assetList"));
		request.setAttribute("customfieldsMode", getMode("customFields"));
		request.setAttribute("pageName", "NewOrder");
		request.setAttribute("frameName", "page");
		setAssetTransformationOptions(request);
		setModesToRequest(request);
		
		// The page always receives an empty `onLoad` string.
		String onLoad = "";
		User myUser = engine.getSession().getUser();
		
		request.setAttribute("onLoad", onLoad);
		request.setAttribute("operation", "order");
		request.setAttribute("task", "NewOrder");
		request.setAttribute("username", myUser.getName());
		request.setAttribute("userEmail", myUser.getEmail());
		
		return mapping.findForward("succOrder");
	}
	
	/**
	 * One `AdvancedOrderListUtil` is shared by all assets in the loop. The collection attribute is
	 * set after every per-asset attribute has been written.
	 */
	private void setOrderAssets(AssetSet assets, final HttpServletRequest request) throws ReflectiveOperationException {
		AdvancedOrderListUtil advOrderList = new AdvancedOrderListUtil();
		
		for (Asset asset : assets) {
			setAssetRequestValues(request, asset, advOrderList);
		}
		request.setAttribute("orderAssetsCol", assets.getAssets()); // A collection of orderAssets
	}
	
	/**
	 * Publishes the visibility of the simple and advanced buttons for the custom fields, asset
	 * list and recipients sections, for the JSP to use.
	 */
	private void setModesToRequest(HttpServletRequest request) {
		
		request.setAttribute("advancedCF",	ButtonsVisibility.isVisible("Order", "customFieldsadvancedOrderBtn"));
		request.setAttribute("simpleCF", ButtonsVisibility.isVisible("Order", "customFieldssimpleOrderBtn"));
		
		request.setAttribute("advancedAsset",	ButtonsVisibility.isVisible("Order", "assetListadvancedOrderBtn"));
		request.setAttribute("simpleAsset", 	ButtonsVisibility.isVisible("Order", "assetListsimpleOrderBtn"));
		
		request.setAttribute("advancedRec",	ButtonsVisibility.isVisible("Order", "recipientsadvancedOrderBtn"));
		request.setAttribute("simpleRec", 	ButtonsVisibility.isVisible("Order", "recipientssimpleOrderBtn"));
	}
	
	/**
	 * Returns `simpleOrder` when the section's simple button is visible, and `advancedOrder`
	 * otherwise. For example, "assetList" checks "assetListsimpleOrderBtn".
	 */
	private String getMode(String buttonName) {
		if (ButtonsVisibility.isVisible("Order", buttonName + "simpleOrderBtn")) {
			return "simpleOrder";
		}
		else {
			return "advancedOrder";
		}
	}	
	
	/**
	 * Writes request attributes named with the asset id as a suffix, so asset 42 gets
	 * "filename42", "assetDownloadable42" and so on. A new `OrderFacade` is created for each
	 * asset, using the session's default role.
	 */
	private void setAssetRequestValues(HttpServletRequest request,
		Asset asset, AdvancedOrderListUtil advOrderList) throws ReflectiveOperationException {
		OrderFacade orderFacade = new OrderFacade(engine.getSession(), Session.getSession().getUser().getDefaultRole());
		
		String filename = asset.getCustomFieldValue(BusinessConstants.FILE_NAME);
		request.setAttribute("filename" + asset.getAssetId(), filename);
		
		// whether the asset is being modified
		boolean modifying = isAssetModifying(asset);
		boolean modifiable = isAssetModifiable(asset);
		
		// Only assets that are not being modified and that have both a width and a height get
		// dimension, resolution, family and format attributes. Every asset still gets the
		// downloadable and modifiable flags at the end.
		if (!modifying && modifiable) {
			String assetFileType = MimeTypeMapper.toFamily(filename);
			String assetFileExt = MimeTypeMapper.toExtension(filename);
			// set the actual values to the orderList
			request.setAttribute("assetOriginalWidth" + asset.getAssetId(), asset.getCustomFieldValue(BusinessConstants.WIDTH));
			request.setAttribute("assetOriginalHeight" + asset.getAssetId(), asset.getCustomFieldValue(BusinessConstants.HEIGHT));
			
			boolean isConvertible = orderFacade.isPhotoshopConvertible(asset);
			
			request.setAttribute("assetFileType" + asset.getAssetId(), assetFileType);
			
			// For example, a null or "" resolution field yields "72", while "300" is kept as it
			// is.
			String resolution = Strings.isNullOrEmpty(asset.getCustomFieldValue(BusinessConstants.RESOLUTION)) ? DEFAULT_RESOLUTION: asset.getCustomFieldValue(BusinessConstants.RESOLUTION);
			
			request.setAttribute("assetResolution" + asset.getAssetId(),
				resolution);
			request.setAttribute("isConvertible" + asset.getAssetId(), isConvertible);
			
			String assetFamily = asset.getFamily().getName();
			
			request.setAttribute("assetFamily" + asset.getAssetId(), assetFamily);
			// Drops the first character of the extension, so ".jpg" becomes "jpg".
			request.setAttribute("formatSelected" + asset.getAssetId(), assetFileExt.substring(1)); // without the dot
			
			// If the file is Photoshop convertible AND PICTURE, then the dropdown for formats is supressed
			if (!isConvertible || !assetFamily.equals("PICTURE")) {
				// The format list and its labels are built for every asset except one that is both
				// convertible and of family PICTURE. They come from the role and the family.
				List<Format> formats = advOrderList.getFormats(engine.getRole(),	assetFamily);
				
				String[] formatLabels = advOrderList.getFormatsLabelsFromFormats(formats, "Order");
				
				request.setAttribute("formats" + asset.getAssetId(), formats);
				request.setAttribute("formatLabels" + asset.getAssetId(), formatLabels);
			}
		}
		
		// if the asset is NOT modifying it can be downloaded
		// (just for marking the downloadable files in the orderList page)
		request.setAttribute("assetDownloadable" + asset.getAssetId(), !modifying);
		// if the assets are modifiable, we want to show the image editing option
		request.setAttribute("assetModifiable" + asset.getAssetId(), modifiable);
	}
	
	/**
	 * Gets the transformation employ information for the simple order view
	 * @param request
	 */
	private void setAssetTransformationOptions(final HttpServletRequest request) {
		// Sets attributes that are the same for all assets: units, media resolution labels and
		// values (the values as an array), custom field ids and row colors.
		AdvancedOrderListUtil advOrderList = new AdvancedOrderListUtil();
		
		// put the unit info into the request
		request.setAttribute("unitCol", AdvancedOrderListUtil.getUnits());
		request.setAttribute("mediaLabels", advOrderList.getMediaResolutionLabels());
		request.setAttribute("mediaValues", advOrderList.getMediaResolutionValues().toArray());
		request.setAttribute("customFields", advOrderList.getCustomFieldsIds());

		request.setAttribute("rowColors", advOrderList.getColors());
	}
	
	/**
	 * Check if an asset is modifying
	 * @param asset the asset to check for
	 * @return True if and only if the asset is being modified.
	 */
	private boolean isAssetModifying(Asset asset) {
		// Looks up the key `Temporary.<assetId>` in the "Imaging" resources. The asset counts as
		// being modified only when that value is exactly "true".
		return RM.getString("Imaging", "Temporary." + asset.getAssetIdStr()).equals("true");
	}
	
	/**
	 * Only checks for null, so a width or height that is an empty string still counts as
	 * modifiable.
	 */
	private boolean isAssetModifiable(Asset asset) {
		return asset.getCustomFieldValue(BusinessConstants.WIDTH) != null &&
			asset.getCustomFieldValue(BusinessConstants.HEIGHT) != null;
	}
	
}
