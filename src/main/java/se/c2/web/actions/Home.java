/*
 * Builds the home page for a user whose engine session EngineAction has already validated, so
 * engine is set before process runs. Users with the content-provider right are sent straight to
 * the content-provider search forward. Everyone else gets uncached output, optional paged news,
 * per-right access flags and title attributes before the success forward. News flows from
 * handleNewsSetup, which checks the page number, through processNews to getNewsItems.
 * handleClientSpecificSetup is an empty hook that subclasses can override.
 */
package se.c2.web.actions;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.AirportContext;
import se.c2.business.entity.news.NewsItem;
import se.c2.util.resources.RM;
import se.c2.web.beans.Images;
import se.c2.web.util.ServletManager;

public class Home extends EngineAction {
  @Override
  public ActionForward process(
      ActionMapping mapping,
      ActionForm form,
      HttpServletRequest request,
      HttpServletResponse response)
  throws IOException, ServletException
  {
    // This branch returns before news, access flags and page attributes are set, and it only sets
    // cfMode to "0" in the session.
    if (engine.hasRightTo("ENGINE.ROLEDETAILS.CONTENTPROVIDER")) {
      request.getSession().setAttribute("cfMode", "0");
      return mapping.findForward("contentProviderSearch");
    }
    
    ServletManager.cacheDisabled(request, response);
    HttpSession session = request.getSession();
		
    handleNewsSetup(request, session);
    handleClientSpecificSetup(request);
    setupAccessAttributes(session);	
    setupPageAttributes(session, request);
    
    return mapping.findForward(SUCCESS);
  }
  
  /*******************************************************************/
	/* This section holds all code for handling of Updated News.	*/
	/*******************************************************************/
	
	private boolean isUpdatedNewsInstalled() {
		// Boolean.parseBoolean gives true only for "true" in any letter case, so any other setting
		// value leaves news off.
		String installed = RM.getString("UpdatedNews", "Installed", "false");
		return Boolean.parseBoolean(installed);
	}
	
	private void clearArticlesFromSession(HttpSession session) {
		session.removeAttribute("news");
		session.removeAttribute("newsItem");
		session.removeAttribute("newsEdit");
		session.removeAttribute("oldImage");
	}
	
	private void processNews(HttpSession session, String page) {
		String imageFormat = RM.getString("UpdatedNews", "ImageFormat");
		
		// Attributes from an earlier visit are removed first, so no stale article, edit state or
		// image survives next to the new list.
		clearArticlesFromSession(session);

		// parseInt cannot throw here because handleNewsSetup has already parsed page, though
		// values such as "0" or "-2" pass that check unchanged.
		List<NewsItem> newsItems = getNewsItems(Integer.parseInt(page));
		session.setAttribute("news", AirportContext.context().getNewsItemManager().prepareNewsItemsForWeb(newsItems, imageFormat));
		session.setAttribute("headerStyle", RM.getString("UpdatedNews", "HeaderStyle"));
		session.setAttribute("news_loaded", "true");
	}

	private List<NewsItem> getNewsItems(int currentPage) {
		// A NewsListSize that is not an integer throws NumberFormatException, which EngineAction's
		// RuntimeException handler turns into the error or fatalError forward.
		int listSize = Integer.parseInt(RM.getString("UpdatedNews", "NewsListSize"));
		// Holding the ENGINE.NEWS.NEW right is passed to the manager as the unpub flag along with
		// the user's role.
		boolean unpub = engine.hasRightTo("ENGINE.NEWS.NEW");

		return AirportContext.context().getNewsItemManager().getNewsItems(listSize, currentPage, unpub, engine.getRole());
	}

	protected final void handleNewsSetup(HttpServletRequest request, HttpSession session) {
		if (isUpdatedNewsInstalled()) {
			// A missing newsPage means page 1, and a non-numeric one such as "abc" is also reset
			// to "1" by the catch below.
			String page = (request.getParameter("newsPage") != null) ? request.getParameter("newsPage") : "1";
			try {
				// The result is discarded: the parse only checks that page is numeric.
				Integer.parseInt(page);
			} catch (NumberFormatException e) {
				page = "1";
			}
			processNews(session, page);
		} else {
			// news_loaded is "true" only after processNews has stored the list, so the view can
			// tell the two cases apart.
			session.setAttribute("news_loaded", "false");
		}
	}
	
	/*******************************************************************/
	/* An area for overriding setup stuff in specific clients. */
	/*******************************************************************/
	
	protected void handleClientSpecificSetup(HttpServletRequest request) {
		
	}
	
	/*******************************************************************/
	/* This section holds all setup for all access info.		*/
	/*******************************************************************/
	
	private void setupAccessAttributes(HttpSession session) {
		// Each flag is recomputed from the engine's rights on every home visit and stored as a
		// Boolean session attribute.
		session.setAttribute("hasSearchAccess", engine.hasRightTo("ENGINE.RIGHT_FRAME.VIEW_SEARCH"));
		session.setAttribute("hasContentProviderOverviewAccess", engine.hasRightTo("ENGINE.FOLDER.CONTENTPROVIDER.OVERVIEW"));
		session.setAttribute("hasContentProviderRejectionOverviewAccess", engine.hasRightTo("ENGINE.FOLDER.CONTENTPROVIDER.REJECTOVERVIEW"));
		session.setAttribute("hasNewsOverviewAccess", engine.hasRightTo("ENGINE.OVERVIEW_NEWS"));
	}
	
	/*********************************************************************/
	/* This section holds all setup for the page-specific attributes     */
	/* that could change between clients.								 */
	/*********************************************************************/
	
	private void setupPageAttributes(HttpSession session, HttpServletRequest request) {
		// The session's return target is reset to home.do each time this page is built.
		session.setAttribute("return", "home.do");
		request.setAttribute("pageTitle", RM.getString("GUI_Header", "home.title", ""));
		request.setAttribute("titleImg", Images.getImgPath(RM.getString("GUI_Header", "home.titleImg", "")));
		request.setAttribute("titleIcon", Images.getImgPath(RM.getString("GUI_Header", "home.titleIcon", "")));
		session.setAttribute("searchMode", "allFolders");
	}
}
