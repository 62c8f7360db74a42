/*
 * Saves the NewsItem held in the HTTP session, but only when the engine has the ENGINE.NEWS.EDIT
 * right. The item's access list is rebuilt from the checked viewrights values plus each role in
 * one role collection that holds a news right. The item is then updated or inserted with the
 * publication date from the form, chosen by the newsEdit session attribute. A date that cannot be
 * parsed forwards to "error".
 */
package se.c2.web.news;

import com.google.common.base.Strings;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.AirportContext;
import se.c2.business.entity.news.NewsItem;
import se.c2.business.entity.permissions.Action;
import se.c2.business.entity.user.role.Role;
import se.c2.business.entity.user.role.RoleCollection;
import se.c2.web.actions.EngineAction;

public class PublishNewsProcess extends EngineAction {   
    @Override
    public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        NewsItem news;
        HttpSession session = request.getSession();            
        news = (NewsItem) session.getAttribute("newsItem");
    
        // Without the right the item is neither changed nor saved, yet the forward is still
        // "success".
        if (!engine.hasRightTo("ENGINE.NEWS.EDIT")) {
            return(mapping.findForward("success"));
        }
        try{
            // Clearing first means a role unticked in the form loses its view right; the list is
            // rebuilt on each publish.
            news.getAccessList().clear();
            addRolesToViewRights(request, news);
            addAdministratorsByDefault(news);

            Date pubDate = getFormattedPublicationDate(request);

            // nullToEmpty turns a missing newsEdit into "", so only the "true" set by
            // EditNewsItemController leads to an update; anything else inserts.
            if (Strings.nullToEmpty((String) session.getAttribute("newsEdit")).equals("true")) {
                // Editing news: update the publication date.
                news.setPublicationDate(pubDate);
                AirportContext.context().getNewsItemManager().updateNewsItem(news);
            } else {
                AirportContext.context().getNewsItemManager().insertNewsItem(news, pubDate);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return mapping.findForward("error");
        }
        return(mapping.findForward("success"));
    }

    /**
     * Adds each checked viewrights value as a key with an empty value; with none checked, only the
     * roles from addAdministratorsByDefault remain.
     */
    private void addRolesToViewRights(HttpServletRequest request, NewsItem news) {
        String[] rights = request.getParameterValues("viewrights");
        if (rights != null && rights.length > 0) {
            for (String right : rights) {
                news.getAccessList().put(right, "");
            }
        }
    }

    /**
     * Roles come from the collection fetched with -4; each one passing doWeAddRole gets view
     * access whatever was checked in the form.
     */
    private void addAdministratorsByDefault(NewsItem news) {
        RoleCollection roles = AirportContext.context().getRoleManager().getRoleCollection(-4);
        List<Role> roleArr = roles.getRoles();
        
        for(Role r : roleArr) {
            if(doWeAddRole(r)){
                news.getAccessList().put(r.getName(), "");
            }
        }
    }

    private Date getFormattedPublicationDate(HttpServletRequest request) throws ParseException {
        String publicationDate = request.getParameter("publicationdate");

        // Expects yyyy-MM-dd. Text such as "abc" throws ParseException and sends process to
        // "error", while the default lenient parsing rolls an out-of-range month into the next
        // year.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.parse(publicationDate);
    }

    /**
     * Returns true at the first action named ENGINE.NEWS.EDIT, ENGINE.NEWS.NEW or
     * ENGINE.NEWS.DELETE, so a role holding ENGINE.NEWS.DELETE and some other action gives true. A
     * role with only other actions, or none, gives false.
     */
    public static boolean doWeAddRole(Role r) {
        List<String> newsRights = Arrays.asList("ENGINE.NEWS.EDIT", "ENGINE.NEWS.NEW", "ENGINE.NEWS.DELETE");  
        Set<Action> actions = r.getActionCollection();

        for(Action action : actions) {
            //check if this role has any news right.
            if(newsRights.contains(action.getActionName())){
                return true;
            }
        }
        return false;
    }
}
