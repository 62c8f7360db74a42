package se.c2.web.results.actions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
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
import se.c2.business.customfield.CustomFieldManager;
import se.c2.business.entity.user.Session;
import se.c2.business.navigationcontrol.NavigableEntity;
import se.c2.business.results.AssetSet;
import se.c2.business.selection.SelectionFacade;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;
import se.c2.web.preview.actions.NavigationContext;
import se.c2.web.results.util.NavigationData;
import se.c2.web.results.util.NavigationMode;
import se.c2.web.results.util.SearchResultsUtil;

/**
 * This class implements the process method that allow to obtain the number of results
 * for every page.
 * 
 * The processing involves: getting the navigation data of the current context and re calculate the
 * various page parameteres.
 */

public class ChangeView extends EngineAction {

    // Generate Class Name
    private static final Logger logger = LoggerFactory.getLogger(ChangeView.class.getName());

	/** Constructor */
	public ChangeView() {
		super();
	}
	
	/**
	 * This command updates the number of pages and rows to show for the 
	 * pages to be generated according to the navigational parameter.
	 */
	public ActionForward process(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
    	throws ServletException, IOException 
    {
        // Get actual session
        HttpSession httpSession = request.getSession();
        NavigationMode displayMode;
        String actualView;
        
        // check for display mode
        displayMode = NavigationMode.getNavigationMode(request.getParameter("displayMode"));
        // When set and non-empty, "assetsXPage" takes the place of the display mode's page size in
        // changeView.
        actualView = (String)httpSession.getAttribute("assetsXPage");
        
        Map<Integer,String> sortOptions=SearchResultsUtil.INSTANCE.getSortOptions();
        request.setAttribute("sortOptions", sortOptions);
		
		NavigationContext navigationContext=new NavigationContext(request);

        NavigationData navigationData=navigationContext.getNavigationData();
        request.setAttribute("sortMode", navigationData.getSortBy());
        request.setAttribute("sortOrderDesc", navigationData.isSortOrderDesc());
        
        // A null mode keeps the one already held in the navigation data.
        if (displayMode != null) {
            navigationData.setDisplayMode(displayMode);
        }
        
        try
        {	
            AssetSet assets = null;

            NavigableEntity navEntity=navigationContext.getNavigableEntityInstance(navigationData.getSortBy());
            String filter=(String) httpSession.getAttribute(navigationContext.getNavigationFilterKey());
			
            // Only the text after the last '.' is used. For example, "a.b.archived" gives
            // "archived"; a filter without '.' is used whole.
            if ( filter!= null ){
                filter = filter.substring(filter.lastIndexOf('.') + 1);
                // The total is set first, then the page size in changeView. Only after both are
                // set are the first and last asset indexes read for the slice.
                navigationData.setTotalItems(navEntity.getSize(filter));
                this.changeView(actualView, navigationData, navigationContext);
                assets= navEntity.getAssets(filter,navigationData.getFirstAssetInPage(), navigationData.getLastAssetInPage());

            } else {
                navigationData.setTotalItems(navEntity.getSize());
                this.changeView(actualView, navigationData, navigationContext);
                assets=navEntity.getAssets(navigationData.getFirstAssetInPage(),navigationData.getLastAssetInPage());
            }
            
            // Written back under the context's key so later requests page with the new size.
            httpSession.setAttribute(navigationContext.getNavigationDataKey(),navigationData);

            request.setAttribute("navigation", navigationData);
            
			assets.setSelected(SelectionFacade.getActiveSelection(engine.getSession()).getAssetIds());
			

			httpSession.setAttribute("assets", assets);
        }
        
        catch (Exception e)
        {
            // Any exception is logged and ends on the error page, including a non-numeric
            // "assetsXPage" from changeView. The forward below does not happen after a failure.
            logger.error("Could not change the view", e);
            return mapping.findForward(FATAL_ERROR);
        }
		
		// The forward name is "succ" followed by the caller name, for example "succSearch" when
		// getWhoToCall returns "Search".
		return mapping.findForward("succ" + navigationContext.getWhoToCall());
	}
	
	/** Change the view according to the parameters */
	private void changeView(String actualView, NavigationData navigationData, NavigationContext navigationContext) throws NumberFormatException
    {
        // A non-numeric value throws NumberFormatException to the caller.
        if ((actualView != null) && (!actualView.isEmpty())) {
            navigationData.changeView(new Integer(actualView));
        } else {
            Integer pageSize;
            
            pageSize = navigationData.getDisplayMode().getPageSize(navigationContext.getWhoToCall());
            navigationData.changeView(pageSize);
        }
    }

	/**
	 * Get the column labels for the list view
	 * 
	 * @return A list with the labels for each column.
	 */
	public static List<String> getListViewColumns(String listName) {
		
		CustomFieldManager cfm = AirportContext.context().getCustomFieldManager();
		List<Integer> cfIds = cfm.getAllCustomFields(Session.getSession().getUser().getRole(), Integer.valueOf(2), RM.getLanguage()).getCustomFieldIds();
		Map<Integer, String> hash = cfm.getCustomFieldLabels( cfIds );

		List<Integer> v = new ArrayList<Integer>();
		
		// Columns are read from ".col_1" through ".col_N", where N comes from ".totalColumns". A
		// missing count gives "0" and so no columns, and empty ids are skipped.
		for (int i = 1; i<=Integer.parseInt(RM.getString("Lists", listName + ".totalColumns", "0")); i++) {
			String columnId = RM.getString("Lists", listName + ".col_"  + i);
			if (! columnId.isEmpty()) {
				v.add( new Integer(columnId) );				
			}
		}
		
		List<String> columnLabels = new ArrayList<String>(); 
		
		for (Iterator<Integer> iter=v.iterator(); iter.hasNext(); ) {
			// An id with no label for this role adds null, so positions stay aligned with the
			// configured columns.
			columnLabels.add( hash.get(iter.next()) );
		}
		
		return columnLabels;
	}
	
}
