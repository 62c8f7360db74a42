/*
 * Sets the image asset id of the NewsItem held in the HTTP session from the image request
 * parameter.
 */
package se.c2.web.news;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.business.entity.news.NewsItem;
import se.c2.web.actions.EngineAction;

public class PublishNewsSetPermissions extends EngineAction {   
	@Override
	public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		NewsItem news;
		HttpSession session = request.getSession();            
		// Expects a newsItem already placed in the session by an earlier step.
		news = (NewsItem) session.getAttribute("newsItem");
		try {
			String assetId = request.getParameter("image");

			// A missing parameter leaves the asset id unchanged; "42" sets asset 42; a non-numeric
			// value, such as an empty string, reaches the catch, which sets -1.
			if (assetId != null)
				news.setAssetId(Integer.parseInt(assetId));
		} catch (NumberFormatException nfe) {
			// "No image selected"
			news.setAssetId(-1);
		}

		return(mapping.findForward("success"));
	}   
}
