/*
 * Handles a page-navigation request for a results view. It first saves an optional "llb" parameter
 * in the session, then lets the inherited handleNavigation update the navigation state. It
 * forwards to "succPreview" when that navigation is in preview mode, and otherwise to "succ"
 * followed by the caller name from NavigationContext.
 */
package se.c2.web.results.actions;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.web.actions.NavigableAction;
import se.c2.web.preview.actions.NavigationContext;
import se.c2.web.results.util.NavigationData;

public class Navigation extends NavigableAction
{
	// Generate Class Name
    private static final Logger logger = LoggerFactory.getLogger(Navigation.class.getName());
    
	/*********************************************************
	 * Process method :
	 * 
	 * Perform the page navigation  
	 */
	public ActionForward process(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException
	{
		setLogo(request);

    	NavigationContext navigationContext=new NavigationContext(request);
        NavigationData navigation = this.handleNavigation(request);
        

        if(navigation.isPreview())
        {
            return mapping.findForward("succPreview");
        }

        return mapping.findForward("succ"+navigationContext.getWhoToCall());
	}
	
	
	private void setLogo(HttpServletRequest request) {
	    // Transfer logo lifestyle brand
        if (request.getParameter("llb") != null) {
            String llb = request.getParameter("llb");
            request.getSession().setAttribute("logoLifestyleBrand", llb);
        }
	}
	
	
}
