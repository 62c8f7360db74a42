/*
 * Copies the header, body, summary and author request parameters onto the NewsItem held in the
 * HTTP session, escaping apostrophes; nothing is saved here.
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

public class PublishNewsAttachImage extends EngineAction {   
	@Override
	public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		NewsItem news;
		HttpSession session = request.getSession();            
		// Expects an item put there earlier by PublishNewsItemController or
		// EditNewsItemController; the setters below change that session object in place.
		news = (NewsItem) session.getAttribute("newsItem");

		String header = request.getParameter("header");
		String body = request.getParameter("body");
		String summary = request.getParameter("summary");
		String author = request.getParameter("author");

		// An absent parameter leaves its field unchanged. Each apostrophe becomes the HTML entity
		// &#39;, so "Pilot's note" is stored as "Pilot&#39;s note".
		if (header != null)
			news.setHeader(header.replaceAll("'", "&#39;"));

		if (body != null)
			news.setBody(body.replaceAll("'", "&#39;"));

		if (summary != null)
			news.setSummary(summary.replaceAll("'", "&#39;"));

		if (author != null) 
			news.setAuthor(author.replaceAll("'", "&#39;"));

		return(mapping.findForward("success"));
	}  
}
