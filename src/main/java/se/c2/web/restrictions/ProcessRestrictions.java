/*
 * Records or clears usage restrictions on one asset from a form post. When "Free_301" is "1", it
 * stores the posted restriction values together with the current user name for the asset, marks
 * the asset restricted, and generates a restriction PDF and its thumbnail. Otherwise it marks the
 * asset unrestricted. The asset id is kept in the session, and the action forwards to "success" in
 * both cases.
 */
package se.c2.web.restrictions;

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
import se.c2.business.restrictions.CreateRestrictionImage;
import se.c2.business.util.BusinessConstants;
import se.c2.imaging.leadtools.LeadToolsThumbnailGenThread;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;

public class ProcessRestrictions extends EngineAction {
	
	private static final Logger logger = LoggerFactory.getLogger(ProcessRestrictions.class);
	
	public ActionForward process(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {


		// asset id
		String assetId = request.getParameter("assetId"); 
        // A missing or non-numeric assetId makes parseInt throw NumberFormatException before
        // anything is stored.
        Asset asset = AirportContext.context().getAssetManager().getAsset( Integer.parseInt(assetId) );

		request.getSession().setAttribute("assetId", assetId);

		// check if there exists some restrictions
		
		String restriction = request.getParameter("Free_301");
		if (restriction != null && restriction.equals("1")) {
			// add restrictions to DB
			
			String[] restrictions = request.getParameterValues("restrictions");
            // When no values are posted, getParameterValues returns null. The empty array keeps
            // the list building below working, so the stored list then holds only the user name.
            if(restrictions == null) {
                restrictions = new String[0];
            }
            
            // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList before
            // the user name is added.
            List<String> restrictionsList = new ArrayList<String>(Arrays.asList(restrictions));
			restrictionsList.add(engine.getUserName());
			String[] newRestrictions = restrictionsList.toArray(new String[0]);
			AirportContext.context().getProcessRestrictionsManager().setRestrictionList(asset.getAssetId(), newRestrictions);

			// set restriction state
			asset.setCustomFieldValue(BusinessConstants.RESTRICTION_STATE, "1");

			// create PDF
			String restrictedUseText = RM.getString("FormOperations", "restrictedUseText", "restricted use");
			CreateRestrictionImage restrictionsImage = new CreateRestrictionImage(asset.getAssetId(), restrictedUseText);
			String result = null;
			
			// A failure while generating the PDF or the thumbnail is only logged. The restriction
			// list and state are already set by then, and the action still forwards to "success".
			try {
				result = restrictionsImage.generatePdf();
				// generate the thumbnail
				LeadToolsThumbnailGenThread gen = new LeadToolsThumbnailGenThread(asset.getAssetIdStr(), RM.getClientName());
				gen.generateFormat(result, asset.getAssetIdStr(), 31, "restriction");
			} catch (Exception ex) {
			    logger.error("Exception generating restricted image", ex);
			}
		} else {
			asset.setCustomFieldValue(BusinessConstants.RESTRICTION_STATE, "0");
		}

		return mapping.findForward("success");
	}
	
}
