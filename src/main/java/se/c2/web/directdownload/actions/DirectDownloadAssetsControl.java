/*
 * Forwards the request to the client's own DirectDownloadAssetsControl servlet path and keeps the
 * original query string.
 */
package se.c2.web.directdownload.actions;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.web.actions.EngineAction;
import se.c2.web.util.Utilities;

public class DirectDownloadAssetsControl extends EngineAction {	
	
	public DirectDownloadAssetsControl(){}
	
	@Override
	public ActionForward process(ActionMapping mapping, 
								 ActionForm form,
								 HttpServletRequest request,
								 HttpServletResponse response)
								 		throws ServletException, IOException {
		
		// The client name is derived from the web application's real path on disk.
		String client = Utilities.getClientName( servlet.getServletContext().getRealPath("") );
				
		// The query string, if any, follows the servlet name after a '?'.
		String query = request.getQueryString();
		// For client "demo" and query "id=7" the path is
		// "/demo/servlet/DirectDownloadAssetsControl?id=7"; without a query nothing is appended.
		return new ActionForward("/" + client + "/servlet/DirectDownloadAssetsControl" + (query == null ? "" : "?" + query));
	}
}
