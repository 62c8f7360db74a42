package se.c2.web.role.assetsaccess.actions;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.AirportContext;
import se.c2.business.entity.user.role.RoleCollection;
import se.c2.web.actions.EngineAction;

/**
 * Selects the role that the permissions should be set for.
 */
public class SelectRole extends EngineAction {

    /**
     * Responds on the request and get the roles from roleCollection.
     *
     * @param mapping  where to forward
     * @param form     for parameters
     * @param request  request
     * @param response response
     * @return action forward
     * @throws IOException                 io problem
     * @throws ServletException            servlet problem
     */
    @Override
    public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Uses the session rather than the request, so the role list and cleared values carry over
        // to the later permission pages.
        HttpSession httpSession= request.getSession();
        // Clears the selection and filter that an earlier permissions visit left in the session,
        // so each new role choice starts empty. The attribute names are used exactly as they are
        // spelled here.
        removeParamteres(httpSession);
        // Uses the same -4 argument as the role removal pages.
        RoleCollection roles = AirportContext.context().getRoleManager().getRoleCollection(-4);
        httpSession.setAttribute("rolesCol", roles.getRoles());
        return mapping.findForward("success");
    }

    private void removeParamteres(HttpSession httpSession) {         
        httpSession.removeAttribute("fodlersAccess");
        httpSession.removeAttribute("filter");
        httpSession.removeAttribute("filterName");
        httpSession.removeAttribute("roleSelected");
    }
}
