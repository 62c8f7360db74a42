/*
 * Prepares a direct download page. An asset set is chosen from the ActionName parameter: the
 * active selection, the user's publication, or a single asset given by PhotoId. The set's file
 * name, size and restriction custom fields are loaded. The process-restrictions manager then
 * derives restricted and downloadable assets for the user. Restricted file names, the allowed
 * download formats and the session id go on the request. The downloadable set goes on the HTTP
 * session, so it outlives this request.
 */
package se.c2.airport.bong.actions;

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
import se.c2.business.entity.user.Session;
import se.c2.business.publication.Publication;
import se.c2.business.publication.PublicationFacade;
import se.c2.business.results.AssetSet;
import se.c2.business.util.BusinessConstants;
import se.c2.business.util.ServletFacade;
import se.c2.exceptions.publication.FatalPublicationException;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;

/**
 * Prepares a direct download, allowing a user to choose how to download assets 
 */
public class DirectDownload extends EngineAction {
    private static final Logger logger = LoggerFactory.getLogger(DirectDownload.class.getName());
    
    /** The id of custom fields to use. */
    private static final List<Integer> cfIds = Arrays.asList(
	    BusinessConstants.FILE_NAME,
	    BusinessConstants.SIZE, 
	    BusinessConstants.RESTRICTION_STATE);
    
    @Override
    public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
	try {
	    String actionName = request.getParameter("ActionName");

	    AssetSet assetSet = getAssetSetForAction(actionName, request);
	    // A null set arises, for example, in the default branch when PhotoId is missing or not an
	    // integer; the error forward then carries the literal errorMsg "error1".
	    if (assetSet == null) {
	        request.setAttribute("errorMsg", "error1");
	        return mapping.findForward("error");
	    }
	    
	    // Loads these three custom fields once for the whole set before it is split, so the steps
	    // below see them on every asset.
	    assetSet.loadCustomFieldValues(cfIds);

	    AssetSet restrictedAssets = AirportContext.context().getProcessRestrictionsManager().getRestrictedAssets(assetSet, engine.getUserName());	    
	    // Both calls receive the same full set and user name, so neither result is computed from
	    // the other.
	    AssetSet downloadableAssets = AirportContext.context().getProcessRestrictionsManager().filterDownloadableAssets(assetSet, engine.getUserName());
	    
	    List<Asset> restrictedAssetList = new ArrayList<>(restrictedAssets.getAssets());
	    // Lists.transform returns a lazy view, so each file name is computed when the list is
	    // read; it views the ArrayList copy of the restricted assets.
	    request.setAttribute("restrictedFiles", Lists.transform(restrictedAssetList, Assets.assetToCustomFieldValue(BusinessConstants.FILE_NAME)));
	    
	    request.setAttribute("downloadFormats", getDownloadFormats());
	    request.setAttribute("sessionId", engine.getSessionId());	    
	    
	    request.getSession().setAttribute("downloadableAssets", downloadableAssets);		
	} catch (FatalPublicationException ignored) {
	    // Unlike the null-set case, this path forwards to error without setting errorMsg.
	    return mapping.findForward("error");
	}

	return mapping.findForward("success");
    }

    private AssetSet getAssetSetForAction(String actionName, HttpServletRequest request) throws FatalPublicationException {
	Session session = Session.getSession();
	ServletFacade servletFacade = new ServletFacade(session);
	AssetSet assetSet = null;
	// A null action name becomes the empty string so the string switch does not throw; it then
	// falls to the single-asset default branch, as does any unknown name.
	switch (actionName == null ? "" : actionName) {
	case "downloadSelection":
	    assetSet = downloadSelection(request);
	    break;
	case "downloadPublication":
	    assetSet = downloadPublication(session);
	    break;
	default:
	    // assetSet is still null here and is passed in only to be returned unchanged when PhotoId
	    // cannot be parsed.
	    assetSet = downloadAsset(request, assetSet, servletFacade);
	    break;
	}
	return assetSet;
    }

    private AssetSet downloadAsset(HttpServletRequest request, AssetSet assetSet, ServletFacade servletFacade) {
	try {
	    // A missing PhotoId makes parseInt throw NumberFormatException just as a non-numeric value
	    // such as "abc" does; both leave the set null.
	    int assetId = Integer.parseInt(request.getParameter("PhotoId"));
        
	    assetSet = servletFacade.createAssetSet(assetId);
	} catch (NumberFormatException ignored) { }
    	return assetSet;
    }

    private AssetSet downloadPublication(Session session) throws FatalPublicationException {
	Integer pubId = session.getUser().getPublicationId();
    	PublicationFacade pf = new PublicationFacade(session);
    	Publication publication =  pf.getPublication(pubId);
    	return publication.getAssetSetPublication().getAssetSet();
    }

    private AssetSet downloadSelection(HttpServletRequest request) {
	AssetSet assetSet = Session.getSession().getActiveSelection().getAssets();
	  
	boolean assetSetContainsImages = false;
	// The loop does not stop at the first match; the flag only records whether any asset is in the
	// PICTURE family, e.g. true for two documents and one picture.
	for(Asset asset : assetSet.getAssets()) { 
	    if(asset.getFamily().getName().equals("PICTURE")) { 
		assetSetContainsImages = true;
	    }
	}
	
	request.setAttribute("assetSetContainsImages", assetSetContainsImages);
	return assetSet;
    }

    private List<String> getDownloadFormats() {
	List<String> formats = new ArrayList<>();
	
	//Retrieve download formats from the DirectDownload resources
	String[] propertyFormats = RM.getString("DirectDownload", "Formats", "", "en").split(",");
	
	// Entries are tested in resource order and compared exactly, without trimming, so the result
	// keeps that order.
	for(String format : propertyFormats) {
	    // For a client name containing "samhall" with role COMMON, only 16 and 17 pass and the
	    // admin check is skipped; e.g. "16,37,5" yields just [16].
	    if(engine.getClient().contains("samhall") && engine.getRole().equalsIgnoreCase("COMMON")) {
		if(format.equals("16") || format.equals("17")) {
		    formats.add(format);
		}
	    } else if(format.equals("37") || format.equals("38")) {
                // Otherwise 37 and 38 need any one of the three admin rights, and every other
                // entry is added unconditionally.
                if(engine.hasRightTo("ENGINE.ROLEDETAILS.SUPERADMIN") || engine.hasRightTo("ENGINE.ROLEDETAILS.ADMIN") || engine.hasRightTo("ENGINE.ROLEDETAILS.BAADMIN")) {
                    formats.add(format);
                }
            } else {
		formats.add(format);
	    }
	}
	
	return formats;
    }

}
