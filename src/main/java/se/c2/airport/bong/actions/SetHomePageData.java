/*
 * Updates the home-page draft kept in the session under "updatehomepage" from request parameters.
 * With no draft it forwards to "successHome" and changes nothing. A numeric "image" parameter sets
 * the asset id, clears "oldImage" and forwards to "successHome" at once, so header and infotext
 * sent with it are ignored. Otherwise header and infotext are applied when present, and the draft
 * goes back into the session before forwarding to "successImage".
 */
package se.c2.airport.bong.actions;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.business.homepage.HomePage;
import se.c2.web.actions.EngineAction;

public class SetHomePageData extends EngineAction {
	
	@Override
	public ActionForward process(ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response)
		throws ServletException, IOException 
	{
		
		HttpSession session = request.getSession();
		HomePage homePage = (HomePage)session.getAttribute("updatehomepage");
		if (homePage == null)
			return mapping.findForward("successHome");
		
		String header = request.getParameter("header");
		String infotext = request.getParameter("infotext");
		
		// Any failure here resets the asset id to -1 and falls through to the text fields. For
		// example, image "abc" makes parseInt throw, so the id becomes -1 and the header is still
		// saved.
		try { 
          String img = request.getParameter("image");
		  if(img != null) {
			homePage.setAssetId(Integer.parseInt(img));
			session.removeAttribute("oldImage");
  			return mapping.findForward("successHome");
		  }		 
  		}
  		catch (Exception e) {
  		homePage.setAssetId(-1);
  		}

		if (header != null)
			homePage.setHeader(header);
		if (infotext != null)
	 		homePage.setInfoText(infotext);
		
		session.setAttribute("updatehomepage", homePage);

		return mapping.findForward("successImage");
	}
}
