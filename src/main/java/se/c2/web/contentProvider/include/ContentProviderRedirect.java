/*
 * Struts action that switches the session into content-provider mode for the provider named by the
 * id parameter. It stores that id in the session and tells the view through cfMode whether the
 * action was "ok". It then switches the engine session's selection and forwards to success, or to
 * error when no id is sent.
 */
package se.c2.web.contentProvider.include;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.business.selection.SelectionFacade;
import se.c2.web.actions.EngineAction;

public class ContentProviderRedirect extends EngineAction {

    /** {@inheritDoc} */
    @Override
    public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse res) throws IOException, ServletException {	
		
        boolean add = "ok".equalsIgnoreCase(request.getParameter("action"));
	    String contentProvider = request.getParameter("id");

	    if (contentProvider == null) {
	        return mapping.findForward("error");
	    }
	    // "1" only when action equals "ok" ignoring case; any other value, or none, gives "2".
	    request.setAttribute("cfMode", add ? "1" : "2");

        // change current mode
        request.getSession().setAttribute("modeContentProvider", contentProvider);
        SelectionFacade selectionFacade = new SelectionFacade();
        selectionFacade.switchSelection(engine.getSession(), 2);        
        
        return mapping.findForward("success");
    }
}
