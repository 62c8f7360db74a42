/*
 * Saves an edited asset. The asset comes from a request parameter or from the session, its posted
 * custom-field values are indexed through the inherited collection builder, its folder paths are
 * passed on for update, and a thumbnail task carrying XMP values is queued when the XMP resource
 * names any fields. process runs these steps in that order, so custom fields are already stored
 * when the folder or XMP step throws. A HierarchyException leads to the "error" forward with a
 * localized message, and a non-numeric id or XMP field id leads to "fatalError". parseParameter is
 * a separate helper that turns domain codes in a comma separated string into field names and
 * element texts.
 */
package se.c2.web.index.actions;

import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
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
import se.c2.business.asynchronicservices.task.ThumbnailTask;
import se.c2.business.customfield.CustomField;
import se.c2.business.customfield.DomainCustomField;
import se.c2.business.customfield.DomainElement;
import se.c2.business.customfield.DomainValues;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.tree.TreeUtils;
import se.c2.business.entity.user.role.Role;
import se.c2.business.genericcfcollectionlink.AssetCFCollectionLink;
import se.c2.business.hierarchy.FileLibraryAdmin;
import se.c2.business.hierarchy.HierarchyException;
import se.c2.business.index.IndexFacade;
import se.c2.business.messaging.MessagingFacade;
import se.c2.business.util.BusinessConstants;
import se.c2.exceptions.user.ExpiredSessionException;
import se.c2.exceptions.user.FatalSessionException;
import se.c2.util.resources.RM;

/**
 * Action for indexing a single asset: updates its custom fields, the folders
 * that contain it and, when configured, its XMP data.
 */
public class ProcessFolderIndex extends ProcessIndex {

	private static final Logger logger = LoggerFactory.getLogger(ProcessFolderIndex.class.getName());

	/**
	 * Unlike the base action, the asset id is optional here, because the asset may instead be
	 * taken from session attributes.
	 */
	@Override
	public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		HttpSession httpSession = request.getSession();
		PrintWriter out = response.getWriter();
		try {
			Asset asset = getAsset(request, httpSession);
			// Null when there is no assetId parameter and neither "asset" nor "preAsset" is set in
			// the session, or when the manager finds no asset for the id.
			if (asset == null) {
				logger.error("Asset is null, cannot index asset");
				return (mapping.findForward("fatalError"));
			}
			request.getSession().setAttribute("assetId", asset.getAssetIdStr());

			updateAssetCF(asset, request, out);

			updateFolders(asset, request);
			// Only ArrayIndexOutOfBoundsException is swallowed here, and the action then still
			// forwards to success. A NumberFormatException from the XMP configuration reaches the
			// outer catch and gives fatalError, although fields and folders are already saved.
			try {
				updateXMPData(asset);
			} catch (ArrayIndexOutOfBoundsException e) {
				logger.error("LoadImageProps.Init failed to add XMP fields");
			}

			return (mapping.findForward("success"));
		} catch (HierarchyException he) {
			request.setAttribute("errorMsg", RM.getString("Exceptions", he.getCode()));
			he.printStackTrace();
			return (mapping.findForward("error"));
		}
		catch (NumberFormatException e) {
			e.printStackTrace();
			return (mapping.findForward("fatalError"));
		}
	}

	/*
	 * Trying to get the asset by request param. If it is not exist, then trying
	 * to get from session.
	 */
	private Asset getAsset(HttpServletRequest request, HttpSession httpSession) throws NumberFormatException {
		String assetId = request.getParameter("assetId");
		if (!Strings.isNullOrEmpty(assetId)) {
			return AirportContext.context().getAssetManager().getAsset(Integer.parseInt(assetId));
		} else {
			Asset asset = (Asset) httpSession.getAttribute("asset");
			if (asset != null) {
				return asset;
			} else {
				return (Asset) httpSession.getAttribute("preAsset");
			}
		}
	}

	/**
	 * Uses the user's current role, while the base action uses the default role. Internal fields
	 * are updated in the collection before it is indexed so their values are stored too, and then
	 * the last-update user and time are set on the asset.
	 */
	protected void updateAssetCF(Asset asset, HttpServletRequest request, PrintWriter out) throws FatalSessionException, ExpiredSessionException {
		IndexFacade indexFacade = new IndexFacade(this.engine.getSession());
		Role role = this.engine.getSession().getUser().getRole();
		AssetCFCollectionLink assetCFColl = this.getAssetCFCollection(request, asset.getAssetId(), role);
		/* Update values of internal fields */
		AirportContext.context().getInternalFieldManager().updateInternalField(assetCFColl);
		indexFacade.updateAsset(assetCFColl);
		AirportContext.context().getAssetManager().setLastUpdateAndUpdateBy(this.engine.getUserName(), asset);
	}

	/**
	 * Updates folders that contain asset
	 *
	 * @param asset
	 *            Asset to update
	 * @param request
	 *            Http request to read parameters from
	 */
	protected void updateFolders(Asset asset, HttpServletRequest request) throws HierarchyException {
		FileLibraryAdmin fla = new FileLibraryAdmin();
		List<TreePath> folderPathsIds = fla.getTreePaths(asset);
		List<TreePath> folderPaths = new ArrayList<TreePath>();
		// One "folderPathN" parameter is read per folder the asset is currently in. For an asset
		// in two folders, folderPath0 and folderPath1 are read, and a missing one is skipped, so
		// the posted list can be shorter than the current one. Parameters beyond that count are
		// ignored.
		for (int i = 0; i < folderPathsIds.size(); i++) {
			String folderPath = request.getParameter("folderPath" + i);
			if (folderPath != null) {
				TreePath tp = TreeUtils.toTreePath(folderPath);
				folderPaths.add(tp);
			}
		}

		fla.updateAsset(asset, folderPaths, folderPathsIds);
	}

	/*
	 * parseParameter - resolves DomainCustomField codes in a comma separated
	 * parameter to field names and values. A HashMap is used to avoid
	 * customField names duplication.
	 */
	public String parseParameter(String request, String lan) {

		// For "Domain_12$A,x,Domain_7", domain 12 yields its field name once plus the text of each
		// element whose code equals "A" ignoring case. Then "x" is copied as is, and domain 7
		// yields only its field name. The trailing comma is removed at the end. An empty input
		// gives "" and a non-numeric id throws NumberFormatException.
		String result = "";
		String[] parts = request.split(",");

		// Used only as a set of field names, and only in the branch with a value code. A field
		// name from a part without '$' is always appended.
		Map<String, String> customFieldNamesParsed = new HashMap<String, String>();

		for (String part : parts) {

			if (part.contains("Domain") && part.indexOf('$') != -1) {
				String cfdomain = part.substring(part.indexOf('_') + 1, part.indexOf('$'));
				String cfValue = part.substring(part.indexOf('$') + 1);
				DomainCustomField dcf = (DomainCustomField) (Object) CustomField.getInstance(new Integer(cfdomain), lan);
				if (dcf != null) {
					DomainValues dvf = DomainCustomField.getDomainValuesInstance(Integer.parseInt(cfdomain), dcf.getCodeValuesInstance(), lan);
					for (Object domainElement2 : dvf.getElements()) {
						DomainElement domainElement = (DomainElement) domainElement2;
						// Every matching element is appended, so a domain with repeated codes adds
						// several texts after a single field name.
						if (domainElement.getCode().equalsIgnoreCase(cfValue)) {
							if (addCustomFieldNamesParsed(customFieldNamesParsed, dcf.getName())) {
								result += dcf.getName() + ",";
							}
							result += domainElement.getElement() + ",";
						}
					}
				} else {
					logger.debug("parseParameter Failed to retrive cf domain for " + cfdomain + " lan " + lan);
				}
			} else if (part.contains("Domain")) {
				String cfdomain = part.substring(part.indexOf('_') + 1);
				DomainCustomField dcf = (DomainCustomField) (Object) CustomField.getInstance(new Integer(cfdomain), lan);
				if (dcf == null || dcf.getName() == null) {
					logger.debug("parseParameter Failed to retrive cf radio for " + cfdomain + " lan " + lan);

				} else {
					result += dcf.getName() + ",";
				}
			} else {
				result = result + part + ",";
			}

		}
		logger.debug("parseParameter result (" + lan + ") " + result);
		// Drops only the final comma. The commas between entries stay as separators.
		if (result.indexOf(',') != -1) {
			return (result.substring(0, result.lastIndexOf(',')));
		} else {
			return result;
		}

	}

	/**
	 * Returns true the first time a name is seen and records it, and returns false on each later
	 * call with that name.
	 */
	protected boolean addCustomFieldNamesParsed(Map<String, String> customFieldNamesParsed, String name) {
		boolean retValue = false;
		if (!customFieldNamesParsed.containsKey(name)) {
			customFieldNamesParsed.put(name, name);
			retValue = true;
		}
		return retValue;

	}

	/**
	 * A task is queued only when at least one configured key maps to a field. It goes to the
	 * upload queue with priority 9, and a send failure is printed rather than rethrown, so
	 * indexing still succeeds.
	 */
	protected void updateXMPData(Asset asset) {
		logger.debug("ProcessFolderIndex.process: Should we update xmp data in orginal ");
		Map<String, String> customStringXMPMetadata = getCustomStringXMPMetadata(asset);
		Map<String, String> customListXMPMetadata = getCustomListXMPMetadata(asset);
		if (customStringXMPMetadata.size() > 0 || customListXMPMetadata.size() > 0) {
			ThumbnailTask tt = this.createThumbnailTask(asset, customStringXMPMetadata, customListXMPMetadata);
			try {
				MessagingFacade.sendTask(tt, RM.getString("QueueSettings", "messaging.UploadQueue.name"), 9);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	private ThumbnailTask createThumbnailTask(Asset asset, Map<String, String> customStringXMPMetadata, Map<String, String> customListXMPMetadata) {
		// The task is named after the file name of the asset's format "5" path. It requests only
		// that format and has XMP insertion switched on.
		ThumbnailTask tt = new ThumbnailTask(new File(asset.getPath("5")).getName());
		tt.setApplicationPath(RM.getApplicationPath());
		tt.setLocale(RM.getLocale());
		tt.setInsertedBy(asset.getCustomFieldCode(BusinessConstants.INSERTION_BY));
		tt.setAssetId(asset.getAssetId());
		tt.setFormats(this.createFormatList());
		tt.setInsertXMP(true);
		tt.setCustomStringXMPMetadata(customStringXMPMetadata);
		tt.setCustomListXMPMetadata(customListXMPMetadata);
		return tt;
	}

	private List<String> createFormatList() {
		List<String> formatList = new ArrayList<String>();
		formatList.add("5");
		return formatList;
	}

	private Map<String, String> getCustomListXMPMetadata(Asset asset) throws NumberFormatException {
		Map<String, String> customListXMPMetadata = new HashMap<String, String>();
		// "customListXMPMetadata" in the XMP resource lists keys separated by commas, and each
		// key's own entry holds a custom field id. For keys "a,b" with a=7 and b empty, the result
		// is {a: value of field 7}, with a null value stored as "". A non-numeric id throws
		// NumberFormatException.
		if (!RM.getString("XMP", "customListXMPMetadata", "").isEmpty()) {
			String[] keys = RM.getString("XMP", "customListXMPMetadata").split(",");
			for (String key : keys) {
				if (!RM.getString("XMP", key, "").isEmpty()) {
					String cfValue = Strings.nullToEmpty(asset.getCustomFieldValue(new Integer(RM.getString("XMP", key))));
					customListXMPMetadata.put(key, cfValue);
				}
			}
		}
		return customListXMPMetadata;
	}

	private Map<String, String> getCustomStringXMPMetadata(Asset asset) throws NumberFormatException {
		Map<String, String> customStringXMPMetadata = new HashMap<String, String>();
		// Works the same way as the list variant, but reads its keys from
		// "customStringXMPMetadata".
		if (!RM.getString("XMP", "customStringXMPMetadata", "").isEmpty()) {
			String[] keys = RM.getString("XMP", "customStringXMPMetadata").split(",");
			for (String key : keys) {
				if (!RM.getString("XMP", key, "").isEmpty()) {
					String cfValue = Strings.nullToEmpty(asset.getCustomFieldValue(new Integer(RM.getString("XMP", key))));
					customStringXMPMetadata.put(key, cfValue);
				}
			}
		}
		return customStringXMPMetadata;
	}

}
