/*
 * Prepares the new-folder form under the folder selected in the session. It checks the selection
 * through AdministrateFolder.checkForErrors, then puts the parent path, a localized message and
 * the current user's name into the request.
 */
package se.c2.web.folder.administration.actions;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.business.entity.user.Session;
import se.c2.exceptions.user.ExpiredSessionException;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;
import se.c2.web.util.WebRightsMap;

public class NewFolder extends EngineAction {

    private static final Logger logger = LoggerFactory.getLogger(NewFolder.class);

    public NewFolder(){
    }

    @Override
    public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        // As in MoveFolder, an error page takes precedence over the rights check.
        AdministrateFolder.checkForErrors(request);

        if (request.getAttribute("errorMsg") != null)
            return mapping.findForward("error");

        // The rights check is inside the try, but it is not affected by the catch, since only the
        // session lookup throws ExpiredSessionException.
        try {

            if (!WebRightsMap.hasRightTo("newFolder.do"))
                return mapping.findForward("noAccess");

            request.setAttribute("path", request.getSession().getAttribute("path"));
            request.setAttribute("foldermessage", RM.getString("FormOperations", "newFolderFolderMessage"));

            Session s = engine.getSession();
            String userName = s.getUser().getName();
            // Only reached with a live session; if it has expired, the error is logged and the
            // form still opens, without "userName".
            request.setAttribute("userName", userName);
        } catch (ExpiredSessionException ese) {
            logger.error("", ese);
        }

        return mapping.findForward("success");
    }
}
