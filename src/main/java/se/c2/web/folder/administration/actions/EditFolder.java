/*
 * Prepares the edit-folder form for the folder selected in the session. It checks the selection
 * through AdministrateFolder.checkForErrors, then looks the node up again from the session path.
 * It exposes the node, its name, its creation time as a Date and the locale string to the page.
 * Hierarchy failures become a localized "errorMsg" and the error forward.
 */
package se.c2.web.folder.administration.actions;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.business.entity.tree.XMTreeNode;
import se.c2.business.hierarchy.HierarchyException;
import se.c2.business.util.SWDate;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;
import se.c2.web.util.WebRightsMap;

public class EditFolder extends EngineAction {

    private static final Logger logger = LoggerFactory.getLogger(EditFolder.class);

    public EditFolder() {
    }

    @Override
    public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        try {

            logger.debug("EditFolder called");

            // Editing uses the same right as creating a folder.
            if (!WebRightsMap.hasRightTo("newFolder.do"))
                return mapping.findForward("noAccess");

            AdministrateFolder.checkForErrors(request);

            if (request.getAttribute("errorMsg") != null)
                return mapping.findForward("error");

            HttpSession session = request.getSession();
            String path = (String) session.getAttribute("path");

            // Looks the node up afresh from the path rather than reading the "node" attribute that
            // checkForErrors already set.
            XMTreeNode node = AdministrateFolder.getTreeNode(path);

            SWDate d = node.getCreated();

            if (d != null) {
                Calendar c = Calendar.getInstance();
                // The month from SWDate is treated as 1-based, so a value of 3 becomes Calendar
                // index 2 (March). Milliseconds are not set here and keep the current time's value
                // from getInstance.
                c.set(d.getYear(), d.getMonth() - 1, d.getDay(), d.getHours(), d.getMinutes(), d.getSeconds());
                Date date = c.getTime();
                request.setAttribute("created", date);
            }

            // Language and country joined by "_": "sv" and "SE" give "sv_SE", while an empty
            // country gives "sv_".
            request.setAttribute("locale", RM.getLocale().getLanguage() + "_" + RM.getLocale().getCountry());

            request.setAttribute("folderName", node.getName());
            request.setAttribute("folderNode", node);

            return mapping.findForward("success");

        } catch (HierarchyException he) {
            // Covers lookup failures both in checkForErrors' caller path and in the second
            // getTreeNode call.
            request.setAttribute("errorMsg", RM.getString("Exceptions", he.getCode()));
            return mapping.findForward("error");
        }
    }
}
