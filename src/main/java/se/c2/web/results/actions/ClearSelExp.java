/*
 * Shows the expanded view of the user's active selection, optionally clearing it or removing one
 * asset first. It loads the selection's assets with all custom field values and keeps a
 * per-selection NavigationData in the session under "SelectionExpanded<id>Navigation". The current
 * page of assets is stored as "SEassets". The page size for a new navigation depends on whether
 * images are shown, and that choice is remembered in the session.
 */
package se.c2.web.results.actions;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.business.entity.user.Session;
import se.c2.business.results.AssetSet;
import se.c2.business.selection.Selection;
import se.c2.business.selection.SelectionFacade;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;
import se.c2.web.results.actions.util.AssetInformation;
import se.c2.web.results.util.NavigationData;
import se.c2.web.results.util.NavigationMode;

public class ClearSelExp extends EngineAction {
    private static final Logger logger = LoggerFactory.getLogger(ClearSelExp.class.getName());
	
	/**
	 * This is the ActionName value that removes the asset identified by the PhotoId parameter.
	 */
	public static final String REMOVE_FROM_SELECTION = "REMOVEFROMSELECTION";

	public ActionForward process(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
        HttpSession httpSession = request.getSession();
        Session session = Session.getSession();

		SelectionFacade facade=new SelectionFacade();
        Selection selection;
        String action;
        String assetId;
        NavigationData navigation;
        int total;
        
        //First get the selection associated to the active expanded mode
        //and user
        selection = SelectionFacade.getActiveSelection(session);
        
        // check the action and do what is needed
        action = request.getParameter("ActionName");
	    assetId = request.getParameter("PhotoId");
	    
	    // This is null on the first visit for a selection and is created further down in that
	    // case.
	    navigation = (NavigationData)httpSession.getAttribute("SelectionExpanded" + selection.getSelectionId() + "Navigation");
	    
		if (action != null) {
			if (action.equals("clearSelection")) {
				facade.clearSelection(selection);
			} else if (action.equals(ClearSelExp.REMOVE_FROM_SELECTION)) {
				// A missing or non-numeric PhotoId throws NumberFormatException here.
				facade.removeFromSelection(selection, Integer.parseInt(assetId));
				// The onLoad attribute carries a script call, naming the removed asset id, for the
				// page to run.
				String onLoadString = "top.browserController.photoFromSERemoved('" + assetId
                + "');";
				request.setAttribute("onLoad", onLoadString);
			}
		}
		
		//Get the completed of assets associated to the Selection
		AssetSet assets = selection.getAssets();
        AssetInformation ai = new AssetInformation();
        List<Integer> cfIds = ai.getAllCustomFieldsIds();
        assets.loadCustomFieldValues(cfIds);
		
        
        // A removal, or a first visit with no stored navigation, creates or updates navigation.
        // For other actions the stored value is written back as is.
        if(ClearSelExp.REMOVE_FROM_SELECTION.equals(action) || navigation == null)
        {
        	//If we don't have any diplay mie info  lets look it up.
        	if(navigation == null)
        	{
        		logger.debug("ClearSelExp.process() :: About to remove from selection but navigation is null need to init  navigation.");
        		
        		//Default mode
        		
        		String showImages = request.getParameter("displayImages");
                
        		total = selection.getSize();        		
        		String dSize = "";
        		
        		// The preference is taken from the request parameter first, which is also saved.
        		// If that is absent, the session value is used. If that is also absent, "yes" is
        		// used and saved.
        		if(showImages != null)
        			httpSession.setAttribute("SelectionExpandedShowImages", showImages);
        		else
        		{
        			showImages = (String)httpSession.getAttribute("SelectionExpandedShowImages");
        			if(showImages == null)
        			{
        				showImages = "yes";
        				httpSession.setAttribute("SelectionExpandedShowImages", showImages);
        			}
        		}
        		// With "yes", the small-mode row count is the page size; any other value uses the
        		// list row total. Integer.valueOf throws if the resource value is not numeric.
        		if(showImages.equals("yes"))
                {
                	dSize = RM.getString("PageGuiSettings", "SelectionExpanded.sizeSmallMode.row");
                }
        		else
                {
                	dSize = RM.getString("PageGuiSettings", "SelectionExpanded.ListTotalRows");
                }
        		
    			Integer defaultSize = Integer.valueOf(dSize);
    			
    			navigation = new NavigationData(defaultSize.intValue(), total);
    			NavigationMode displayMode = NavigationMode.getPageMode("SelectionExpanded");
    			navigation.setDisplayMode(displayMode);
        	}
        	
        	// The assets were loaded after any clear or removal, so this count reflects the
        	// selection after the change.
        	navigation.setTotalItems(assets.size());
        	
        }
        
        logger.debug("ClearSelExp.process() :: Set Total Items");
        
		// The navigation is written back on every request, so later requests for the same
		// selection reuse its page position.
		httpSession.setAttribute("SelectionExpanded" + selection.getSelectionId() + "Navigation",navigation);
		
		//If there are no assets obviously slicing won't work;
		if(assets.size() != 0)
        {
        	assets = selection.getAssets(navigation.getFirstAssetInPage(), navigation.getLastAssetInPage());
        	logger.debug("ClearSelExp.process() :: Assets weren't0");
        }
				
		httpSession.setAttribute("SEassets", assets);
		
		// An empty page sets the no-results message for the view, but the forward is still
		// "success".
		if(assets.size() == 0)
		{
			logger.debug("ClearSelExp.process() :: Assets were 0");
			request.setAttribute("errorMsg", RM.getString("FormOperations", "msgNoSelectionResults"));
		}
		
		logger.debug("ClearSelExp.process() :: Stop");
		return mapping.findForward("success");
	}

}
