/*
 * Prepares the remove-users page after checking the remove right. It publishes the config flags,
 * stores column, colour and search-field data plus the role collection in the HTTP session, and
 * sets "toAdmin". It then either reuses the cached "userCol" or loads a new collection from the
 * last search, and the chosen collection is what ProcessRemoveUser later resolves selections
 * against.
 */
package se.c2.web.user.actions;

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
import se.c2.business.entity.user.Session;
import se.c2.business.entity.user.UserCollection;
import se.c2.business.entity.user.UserFacade;
import se.c2.util.resources.RM;
import se.c2.web.user.list.UserList;
import se.c2.web.util.WebRightsMap;

public class RemoveUserList extends EditUserList {

    @Override
    public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {


        if (!WebRightsMap.hasRightTo("removeUserList.do")) {
            return mapping.findForward("noAccess");
        }

        UserFacade uf = new UserFacade();
        request.setAttribute("enableSelectCriteria", RM.getString("UserAdmin", "enableSelectCriteria", ""));
        request.setAttribute("enableSelectRole", RM.getString("UserAdmin", "enableSelectRole", ""));

        HttpSession httpSession = request.getSession();
        Session session = engine.getSession();
        request.getParameter("pageName");

        String lSearch = (String) httpSession.getAttribute("lastSearch");
        String criteria = request.getParameter("criteria");

        UserList list = new UserList("remove");
        boolean[] fields = list.getFields();
        // These values are stored in the session rather than the request, so they stay available
        // on later requests in the same session.
        httpSession.setAttribute("userList", fields);
        httpSession.setAttribute("colors", UserList.getColors("remove"));
        httpSession.setAttribute("fieldsForSearch", list.getFieldsForSearch());
        httpSession.setAttribute("fieldsLabels", list.getSearchFieldsLabel());
        setRoleCollection(httpSession);

        String actionName = request.getParameter("ActionName");
        String admin = request.getParameter("toAdmin");
        String toAdmin = getToAdminValue(admin, actionName);
        request.setAttribute("toAdmin", toAdmin);


        //Keep the cached user list when c=1 and one is already in the session
        if (request.getParameter("c") != null && request.getParameter("c").equalsIgnoreCase("1")
                && httpSession.getAttribute("userCol") != null) {
            return mapping.findForward("success");
        }


        // Without a criterion, the collection is loaded by "login".
        if (criteria == null || criteria.isEmpty()) {
            criteria = "login";
        }

        List roles = uf.getRolesAccess(session);

        // The load reuses the session's "lastSearch" with the roles the current session may
        // access. The result replaces the cached "userCol".
        UserCollection userCol = AirportContext.context().getUserManager().getUserCollection(toAdmin, criteria, lSearch, roles);

        httpSession.setAttribute("userCol", userCol);

        if (userCol.isEmpty()) {
            // The "error20" message is shown when the search finds no users.
            String errorMsg = RM.getString("Error", "error20");
            request.setAttribute("errorMsg", errorMsg);
        }

        return mapping.findForward("success");


    }
}
