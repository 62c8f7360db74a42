/*
 * Applies the submitted index form to every asset in the user's active selection. For each asset,
 * getAssetCFCollectionMultiple builds an AssetCFCollectionLink from the request values of the
 * custom fields available under operation 3 whose "Include_" checkbox was ticked. The internal
 * field manager updates that collection, and the index facade then writes it to the asset. Any
 * exception stops the loop, stores a localized error message and forwards to "fatalError".
 */
package se.c2.web.index.actions;

import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.AirportContext;
import se.c2.business.customfield.CustomField;
import se.c2.business.customfield.DescriptorPanelBuilder;
import se.c2.business.customfield.DescriptorPanelBuilderFactory;
import se.c2.business.customfieldvalue.CustomFieldValue;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.user.Session;
import se.c2.business.entity.user.role.Role;
import se.c2.business.genericcfcollectionlink.AssetCFCollectionLink;
import se.c2.business.index.IndexFacade;
import se.c2.business.results.AssetSet;
import se.c2.business.util.RequestParametersConvertor;
import se.c2.business.util.ServletFacade;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;

public class ProcessAssetIndex extends EngineAction {	

	@Override
	public ActionForward process(final ActionMapping mapping, final ActionForm form,
			final HttpServletRequest request, final HttpServletResponse response)
			throws ServletException, IOException {

		try {
			final Session session = engine.getSession();
			final IndexFacade indexFacade = new IndexFacade(session);
			AssetCFCollectionLink assetCFColl;
			final ServletFacade sf = new ServletFacade(session);
			final Role role = session.getUser().getRole();
			final AssetSet assets = sf.getActiveSelectionAssetSet();
			final Enumeration assetList = assets.assets();
			while (assetList.hasMoreElements()) {
				final Asset asset = (Asset) assetList.nextElement();
				assetCFColl = getAssetCFCollectionMultiple(request, indexFacade,
						asset.getAssetId(), role);
				// The internal field update runs on the same collection before updateAsset
				// receives it.
				AirportContext.context().getInternalFieldManager().updateInternalField(assetCFColl);				
				indexFacade.updateAsset(assetCFColl);
			}
		} catch (Exception e) {
			// Assets handled before the failing one have already been passed to updateAsset and
			// are not revisited.
			request.setAttribute("errorMsg", RM.getString("Error",
					"errorMessage"));
			e.printStackTrace();
			return mapping.findForward("fatalError");

		}
		return mapping.findForward("success");
	}

	@SuppressWarnings("rawtypes")
	private AssetCFCollectionLink getAssetCFCollectionMultiple(final HttpServletRequest req,
			final IndexFacade indexFacade, final int assetId,final Role role)throws Exception {
		// A new facade is built for each asset, bound to the same session.
		final ServletFacade sf = new ServletFacade(engine.getSession());
		final AssetCFCollectionLink assetCFColl = new AssetCFCollectionLink(assetId);
		final Enumeration cfValues = sf.getAssetCFByOperation(assetId, 3,role);
		CustomField custom = null;
		DescriptorPanelBuilder htmlCustomField;
		String valid;
		Map<String, String[]> parameters;
		List<String> values;
		while (cfValues.hasMoreElements()) {
			custom = ((CustomFieldValue) cfValues.nextElement()).getCustomField();
			htmlCustomField = DescriptorPanelBuilderFactory.getInstance(custom.getImplementedBy());
			htmlCustomField.setCustomField(custom);
			valid = req.getParameter("Include_" + custom.getId());

			// A field is included only when "Include_<id>" is exactly "on", for example
			// "Include_17=on"; an unticked field adds nothing to the collection.
			if ((valid == null) || (!valid.equals("on"))) {
				continue;
			}

			// The full parameter map is rebuilt for each included field, from the same unchanged
			// request.
			parameters = RequestParametersConvertor.loadAllParameters(req);
			// The builder is chosen by the field's getImplementedBy value and reads this field's
			// values for operation 3 from the parameter map.
			values = htmlCustomField.getValues(3, parameters);
			indexFacade.addToAssetCustomFieldCollection(custom, values,assetCFColl);
		}

		// The collection may be empty when no field was ticked; it is still passed to both
		// updates.
		return assetCFColl;
	}
}
