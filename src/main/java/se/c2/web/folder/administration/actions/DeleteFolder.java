/*
 * Prepares the delete-folder confirmation page. It reuses AdministrateFolder.checkForErrors to
 * check the selected folder and then reads the node it left in the request. The folder's creation
 * time is exposed as a java.util.Date.
 */
package se.c2.web.folder.administration.actions;

import java.io.IOException;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.business.entity.tree.XMTreeNode;
import se.c2.business.util.SWDate;
import se.c2.web.actions.EngineAction;
import se.c2.web.util.WebRightsMap;

public class DeleteFolder extends EngineAction {

    private static final Logger logger = LoggerFactory.getLogger(NewFolder.class);

    public DeleteFolder() {
    }

    @Override
    public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {


        // Folder deletion is guarded by the same right as folder creation.
        if (!WebRightsMap.hasRightTo("newFolder.do"))
            return mapping.findForward("noAccess");

        AdministrateFolder.checkForErrors(request);

        if (request.getAttribute("errorMsg") != null)
            return mapping.findForward("error");

        // Non-null here, because checkForErrors sets "node" whenever it leaves "errorMsg" unset.
        XMTreeNode  node = (XMTreeNode) request.getAttribute("node");

        SWDate d = node.getCreated();
        // A folder with no stored creation time leaves "date" unset, and the page must allow for
        // that.
        if (d != null){
            Date date = d.getTime();
            request.setAttribute("date", date);
        }

        return mapping.findForward("success");
    }
}
