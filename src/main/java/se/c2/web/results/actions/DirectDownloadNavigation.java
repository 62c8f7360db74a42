/*
 * Moves through pages of assets for the direct-download view. The context, context id and caller
 * name come from the session attributes "DDcontext", "DDcontextId" and "DDwhoToCall".
 * setNavigableEntity builds the asset source from them, and setNavigation updates the stored
 * NavigationData for the requested page or action. The resulting page of assets is stored in the
 * session as "assets". It includes custom fields outside list mode and selection marks unless the
 * caller is "Recipe_SelectImage".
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
import se.c2.business.navigationcontrol.NavigableEntity;
import se.c2.business.results.AssetSet;
import se.c2.business.selection.SelectionFacade;
import se.c2.web.actions.EngineAction;
import se.c2.web.results.actions.util.AssetInformation;
import se.c2.web.results.util.NavigationData;
import se.c2.web.results.util.NavigationMode;

public class DirectDownloadNavigation extends EngineAction {

	// Generate Class Name
    private static final Logger logger = LoggerFactory.getLogger(DirectDownloadNavigation.class.getName());
	
	public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		HttpSession httpSession = request.getSession();
		
		String whoToCall = (String)httpSession.getAttribute("DDwhoToCall");
		String context=(String)httpSession.getAttribute("DDcontext");
        String contextId=(String) httpSession.getAttribute("DDcontextId");
        String pageNr = request.getParameter("Pagenr");
        // -8 is the marker for "no page number given", in which case setNavigation navigates by
        // ActionName alone.
        int pageNumber = -8;
        
        if(pageNr != null)
        {
        	// A non-numeric Pagenr throws NumberFormatException.
        	pageNumber = new Integer(pageNr);
        }
        
        String formatSelected = request.getParameter("downloadAll");
        
        request.setAttribute("formatSelected",formatSelected);
        
		AssetSet assets=null;
		NavigationData navigation=null;
		NavigableEntity navEntity=setNavigableEntity(request);
		
		// The key joins context and context id, so context "search" with id "12" reads
		// "search12.navigationFilter".
		String filter=(String) httpSession.getAttribute(context+contextId+".navigationFilter");
		
		if (filter!=null) {
        	
        	// Only the text after the last dot is kept, so "a.b.c" becomes "c". A filter with no
        	// dot stays whole, because lastIndexOf returns -1.
        	filter=filter.substring(filter.lastIndexOf('.')+1);
			// When a filter is present, the requested page number is ignored and -8 is passed, so
			// only ActionName drives the navigation.
			navigation=this.setNavigation(request, navEntity, filter,-8);
			assets=navEntity.getAssets(filter,navigation.getFirstAssetInPage(),navigation.getLastAssetInPage());
		} else {
			navigation=this.setNavigation(request, navEntity, null,pageNumber);
			assets= navEntity.getAssets(navigation.getFirstAssetInPage(),navigation.getLastAssetInPage());
		}
		
		if (!navigation.getDisplayMode().equals(NavigationMode.LIST_MODE))
		{
			AssetInformation ai = new AssetInformation();
	        List<Integer> cfIds = ai.getAllCustomFieldsIds();
	        logger.debug("Loading custom fields: " + cfIds.toString());
	        assets.loadCustomFieldValues(cfIds);
		}
		
		// whoToCall must be present in the session, or this equals call throws
		// NullPointerException.
		if (!whoToCall.equals("Recipe_SelectImage"))
		{
			Session session = Session.getSession();
			new SelectionFacade();
			assets.setSelected(SelectionFacade.getActiveSelection(session).getAssetIds());
		}
		
		httpSession.setAttribute("assets", assets);
		
		return mapping.findForward("succDownloadNavigation");
	
	}
	
	/**
	 * 
	 * Set the navigation according to the parameter.
	 * 
	 * @param req
	 * @param navEntity
	 * @param filter
	 * @param pageNumber the page to go to, or -8 for none
	 * @return the updated navigation data
	 */
	 protected NavigationData setNavigation(HttpServletRequest req,NavigableEntity navEntity,String filter,int pageNumber)
	 {
		 HttpSession httpSession = req.getSession();
		 
		 String whoToCall=(String)httpSession.getAttribute("DDwhoToCall");
		 String context=(String)httpSession.getAttribute("DDcontext");
	     String contextId=(String)httpSession.getAttribute("DDcontextId");
         String actionName=req.getParameter("ActionName"); 
         
         // A NavigationData must already be stored under whoToCall + contextId + "Navigation"; if
         // it is absent, the next line throws NullPointerException.
         NavigationData navigation =(NavigationData)httpSession.getAttribute(whoToCall+contextId+"Navigation");
		 
		 
		 // The sort criteria and the filtered or unfiltered total are set before the navigation
		 // call, so that call sees the current item count.
		 navEntity.setSortCriteria(navigation.getSortBy());
		 if (filter!=null){
	            navigation.setTotalItems(navEntity.getSize(filter));
	        }else{
	            navigation.setTotalItems(navEntity.getSize());
	        } 
		 
		 if(pageNumber != -8)
		 {
			 navigation.navigation(actionName,pageNumber);
		 }
		 else
		 {
			 navigation.navigation(actionName);
		 }
		 
		 // The updated object is stored back under the same key, so the next request continues
		 // from this page.
		 httpSession.setAttribute(whoToCall+contextId+"Navigation",navigation);
	     
	     return navigation;
		 
	 }
	
	 protected NavigableEntity setNavigableEntity(HttpServletRequest req)
	 {
		 HttpSession httpSession = req.getSession();
		 String context=(String)httpSession.getAttribute("DDcontext");
	     String contextId=(String)httpSession.getAttribute("DDcontextId");
	     
		 return NavigableEntity.getInstance(context,contextId,null);
	 }
}
