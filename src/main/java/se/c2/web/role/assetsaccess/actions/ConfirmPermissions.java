package se.c2.web.role.assetsaccess.actions;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.AirportContext;
import se.c2.business.entity.user.role.Role;
import se.c2.web.actions.EngineAction;
import se.c2.web.permissionFolder.util.FolderUtil;

/**
 *Extracts the role and nodes from the request and saves the restricted nodes for the role.
 */
public class ConfirmPermissions extends EngineAction {

    /**
     * Responds on the request.
     *
     * @param mapping  where to forward
     * @param form     form parameters object
     * @param request  request to process
     * @param response response
     * @return action forward object
     * @throws IOException      io problem
     * @throws ServletException servlet problem
     */
    @Override
    public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        String roleName = request.getParameter("roleName");
        // Echoed back so the success page can show which role was updated.
        request.setAttribute("roleName", roleName);
        // Null when no node was submitted; that null is passed unchanged to updateRestrictedNodes.
        String[] menus = getNodesWithoutMenuTags(request);
        Role roleSelected = AirportContext.context().getRoleManager().getRoleInstance(roleName);
        // The role is resolved by name and stored by id, so roleName must name an existing role.
        AirportContext.context().getFolderManager().updateRestrictedNodes(roleSelected.getId(), menus);
        return mapping.findForward("success");
    }

    /**
     * Normalises every submitted node id with FolderUtil.fixNodeID and writes the results back
     * into the array returned for "menus".
     */
    private String[] getNodesWithoutMenuTags(HttpServletRequest request) {
        String[] menus = request.getParameterValues("menus");
        if (menus != null) {
            for (int i = 0; i < menus.length; i++) {
                menus[i] = FolderUtil.fixNodeID(menus[i]);
            }
        }
        return menus;
    }
}
