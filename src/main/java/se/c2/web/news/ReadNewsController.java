package se.c2.web.news;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.AirportContext;
import se.c2.business.entity.news.NewsItem;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;

public class ReadNewsController extends EngineAction {  
	
	@Override
	public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			// Get the id of the article we want to show.
			String id = request.getParameter("id");
			// Check to see that the value contains something (and we don't get a null pointer).
			if (id != null) {
				// Parse the id.
				int articleId = Integer.parseInt(id);
				// Get the article.
				NewsItem ni = AirportContext.context().getNewsItemManager().getNewsItem(articleId);
				// Set the article.
				request.setAttribute("newsItem", ni);

				request.setAttribute("headerInfo", RM.getString("Information", "AdminHome.Information"));
				request.setAttribute("admintoolNewsHeadline", RM.getString("FormOperations", "admintoolNewsHeadline"));
				request.setAttribute("operation", "administration");
				request.setAttribute("pageName", "AdminTools");
				request.getSession().removeAttribute("newsItem");
				request.getSession().removeAttribute("newsEdit");
				request.getSession().removeAttribute("oldImage");
			}
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		}

		return(mapping.findForward("success"));
	}  
}
