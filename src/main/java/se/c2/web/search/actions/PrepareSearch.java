/*
 * Prepares the search form by setting the session flag "searchByAssetId" from the user's roles. It
 * also caches, under "searchCFCollection", the custom fields searchable by the user's airport
 * role, and ProcessSearch reads that collection back when it builds criteria.
 */
package se.c2.web.search.actions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.business.customfield.CustomFieldCollection;
import se.c2.business.entity.user.Session;
import se.c2.business.entity.user.User;
import se.c2.business.entity.user.role.Role;
import se.c2.business.search.SearchFacade;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;

public class PrepareSearch extends EngineAction
{
    public static final String GUI_SEARCH_PROPERTIES_FILE = "GUI_Search";

    @Override
    public ActionForward process(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
    {
        Session session = Session.getSession();

        boolean searchByAssetId = getSearchByAssetIdAccess(session.getUser());

        request.getSession().setAttribute("searchByAssetId", searchByAssetId);

        request.setAttribute("toggleAction", "showSearch");

        CustomFieldCollection cfCollection = getSearchableCustomFields(session);
        // Stored only when non-null, so a collection cached by an earlier request stays in place
        // otherwise.
        if(cfCollection != null)
        {
            request.getSession().setAttribute("searchCFCollection", cfCollection);
        }

        return mapping.findForward("success");
    }

    protected CustomFieldCollection getSearchableCustomFields(Session session)
    {
        SearchFacade searchFacade = new SearchFacade(session);

        return searchFacade.getSearchableCustomFields(session.getUser().getAirportRole());
    }

    /**
     * Reads a comma-separated list from the resource bundle. Tokens are kept as written, without
     * trimming, so "A, B" yields "A" and " B".
     */
    private List<String> getAccess(String properties, String label)
    {
        String seeAllAccess = RM.getString(properties, label);
        StringTokenizer st = new StringTokenizer(seeAllAccess, ",");

        List<String> result = new ArrayList<String>(st.countTokens());

        while(st.hasMoreTokens())
        {
            String token = st.nextToken();

            result.add(token);
        }

        return result;
    }

    /**
     * True as soon as any of the user's roles has its name in the "hideAssetId" list of the
     * "Search" resources. The loop stops at the first match, and a user with no roles gets false.
     */
    private boolean getSearchByAssetIdAccess(User usr)
    {
        boolean encontre = false;
        List<String> access = getAccess("Search", "hideAssetId");
        List<Role> usrRoles = usr.getRoles().getRoles();

        for (int i = 0; i < usrRoles.size() && !encontre; i++)
        {
            if (access.contains(usrRoles.get(i).getName()) )
            {
                encontre = true;
            }
        }
        return encontre;
    }
}
