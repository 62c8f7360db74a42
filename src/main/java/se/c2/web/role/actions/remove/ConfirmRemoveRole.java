package se.c2.web.role.actions.remove;

import java.io.IOException;
import java.util.Arrays;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.entity.user.UserCollection;
import se.c2.business.entity.user.UserFacade;
import se.c2.business.entity.user.role.RoleCollection;
import se.c2.web.actions.EngineAction;

/**
 * Retrieves the role's name for the role to be deleted from request's parameters.
 * Then it gets the role collection and sets its roles to a request attribute.
 * It also checks the number of users associated with that role.
 */
public class ConfirmRemoveRole extends EngineAction {

    private static final Logger logger = LoggerFactory.getLogger(ConfirmRemoveRole.class.getName());


    @Override
    public ActionForward process(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response)
                           throws ServletException, IOException {
        String roleName = request.getParameter("roleName");
        // Uses the same -4 argument as RemoveRoleList and SelectRole, so the roles listed here
        // match the ones offered on the selection page.
        RoleCollection roleCollection = AirportContext.context().getRoleManager().getRoleCollection(-4);
        request.setAttribute("roles", roleCollection.getRoles());
        UserFacade userFacade = new UserFacade();
        // Only users holding the single requested role are looked up.
        UserCollection userCollection = userFacade.getSystemUsers("login", Arrays.asList(roleName));
        // A null collection and an empty one are treated alike: userSize is 0 and userCol is left
        // unset, so the page must cope with its absence. ProcessRemoveRole reads userSize back to
        // choose its branch.
        if (userCollection == null || userCollection.getUsers().isEmpty()) {
            request.setAttribute("userSize", 0);
        } else {
            request.setAttribute("userCol", userCollection);
            request.setAttribute("userSize", userCollection.getUsers().size());
        }
        return mapping.findForward("success");
    }
}
