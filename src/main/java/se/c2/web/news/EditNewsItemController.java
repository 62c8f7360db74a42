/*
 * Places the article to edit in the HTTP session and marks the session as editing, unless a
 * newsItem is already there.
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

import se.c2.AirportContext;
import se.c2.business.entity.news.NewsItem;
import se.c2.web.actions.EngineAction;

public class EditNewsItemController extends EngineAction {
	@Override
    public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		HttpSession session = request.getSession();
		try {
			// An item already in the session, such as one started by PublishNewsItemController, is
			// kept and articleId is ignored.
			if (session.getAttribute("newsItem") == null) {
				// Get the article id of the article to edit.
				String artIdTmp = request.getParameter("articleId");
				// A missing or non-numeric articleId throws NumberFormatException, so neither
				// session attribute is set.
				NewsItem ni = AirportContext.context().getNewsItemManager().getNewsItem(Integer.parseInt(artIdTmp));

				session.setAttribute("newsItem", ni);
				// "true" makes PublishNewsProcess update the stored article rather than insert a
				// new one.
				session.setAttribute("newsEdit", "true");
			}
		} catch (NumberFormatException nfe) {
			// Invalid article id: nothing is loaded
		}
		
		return(mapping.findForward("success"));
	}
}
