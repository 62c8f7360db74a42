/*
 * Deletes the news article named by the articleId parameter, then reloads the first page of news
 * and the admin tools labels onto the request. The only forward returned is "success", whether or
 * not anything was deleted.
 */
package se.c2.web.news;

import java.io.IOException;
import java.util.List;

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

public class DeleteNewsItemController extends EngineAction {   
	
	@Override
	public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Get the article id of the article to delete.
		String artIdTmp = request.getParameter("articleId");
		try {
			// A missing or non-numeric id throws NumberFormatException here, so nothing is deleted
			// and no request attributes are set.
			int articleId = Integer.parseInt(artIdTmp);
			// Delete the article.
			AirportContext.context().getNewsItemManager().deleteNewsItem(articleId);

			// Get the news items
			List<NewsItem> newsItems = AirportContext.context().getNewsItemManager().getNewsItems(Integer.parseInt(
					RM.getString("UpdatedNews", "NewsListSize")), 1, engine.hasRightTo("ENGINE.NEWS.NEW"), engine.getRole());

			// The list length comes from UpdatedNews/NewsListSize and the query also gets 1,
			// whether the engine has ENGINE.NEWS.NEW, and its role. If that setting is not a
			// number, the catch is reached after the delete, leaving these attributes unset.
			request.setAttribute("news", newsItems);

			request.setAttribute("headerInfo", RM.getString("Information", "AdminHome.Information"));
			request.setAttribute("admintoolNewsHeadline", RM.getString("FormOperations", "admintoolNewsHeadline"));
			request.setAttribute("operation", "administration");
			request.setAttribute("pageName", "AdminTools");
		} catch (NumberFormatException nfe) {
			// Invalid article id: nothing is deleted
		}

		return(mapping.findForward("success"));
	}
}
