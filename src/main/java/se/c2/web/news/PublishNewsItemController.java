/*
 * Starts a new news article: a fresh NewsItem authored by the logged-in user goes into the HTTP
 * session with newsEdit set to "false", and display flags for the publish form are set on the
 * request from the UpdatedNews resources.
 */
package se.c2.web.news;

import java.io.IOException;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.business.entity.news.NewsItem;
import se.c2.business.entity.user.Session;
import se.c2.business.entity.user.User;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;

public class PublishNewsItemController extends EngineAction {
	@Override
    public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		NewsItem ni;
		HttpSession session = request.getSession();            
		
		// Clears any edit state left by an earlier EditNewsItemController call.
		session.removeAttribute("newsEdit");

		// Id -1 and the current time; because newsEdit ends up "false", PublishNewsProcess inserts
		// this item instead of updating.
		ni = new NewsItem(-1, new Date());

		Session sess = Session.getSession();
		User u = sess.getUser();

		// The author defaults to the current user's name.
		ni.setAuthor(u.getName());
		
		session.setAttribute("newsItem", ni);
		
		session.setAttribute("newsEdit", "false");

		boolean editMode = session.getAttribute("newsEdit") != null && ((String)session.getAttribute("newsEdit")).equals("true");
		
		request.setAttribute("editMode", editMode);
		
		// Each help flag is true when its UpdatedNews text is non-empty, so an empty string hides
		// that help.
		request.setAttribute("publishArticleHeaderHelp", !RM.getString("UpdatedNews", "PublishArticleHeaderHelp").isEmpty());
		request.setAttribute("publishArticleBodyHelp", !RM.getString("UpdatedNews", "PublishArticleBodyHelp").isEmpty());

        // Only the exact value "true" enables author change; "TRUE" or "yes" leave it false.
        request.setAttribute("enableAuthorChange", RM.getString("UpdatedNews", "EnableAuthorChange").equals("true"));

        request.setAttribute("publishArticleAuthorHelp", !RM.getString("UpdatedNews", "PublishArticleAuthorHelp").isEmpty());
		
		return(mapping.findForward("success"));
	}
}
