/*
 * Prepares the move-folder page for the folder selected in the session. It copies the session path
 * and three localized messages into the request for the page to use.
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

import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;
import se.c2.web.util.WebRightsMap;

public class MoveFolder extends EngineAction {

    private static final Logger logger = LoggerFactory.getLogger(NewFolder.class);

    public MoveFolder(){
    }

    @Override
    public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        // The folder check runs before the rights check, so a user without the right but with no
        // folder selected gets the error forward, not noAccess.
        AdministrateFolder.checkForErrors(request);

        if (request.getAttribute("errorMsg") != null)
            return mapping.findForward("error");

        // Moving uses the same right as creating a folder.
        if (!WebRightsMap.hasRightTo("newFolder.do"))
            return mapping.findForward("noAccess");

        // The page receives the path from the request rather than reading the session.
        request.setAttribute("path", request.getSession().getAttribute("path"));
        // Texts the page shows for the move itself, for choosing the same folder, and for choosing
        // a child folder.
        request.setAttribute("folderMessage", RM.getString("FormOperations", "moveFolderFolderMessage"));
        request.setAttribute("entryMessage", RM.getString("FormOperations", "sameFolderEntryMessage"));
        request.setAttribute("childMessage", RM.getString("FormOperations", "childFolderErrorMessage"));

        return mapping.findForward("success");
    }

}
