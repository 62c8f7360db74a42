/*
 * Puts the search sort options into the request and forwards to success for users who hold the
 * folder-creation right.
 */
package se.c2.web.folder.administration.actions;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.web.actions.EngineAction;
import se.c2.web.results.util.SearchResultsUtil;
import se.c2.web.util.WebRightsMap;

public class ProcessNewFolder extends EngineAction {

    public ProcessNewFolder(){
    }

    @Override
    public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        if (!WebRightsMap.hasRightTo("newFolder.do"))
            return mapping.findForward("noAccess");

        // This is the only work done here; the action creates no folder itself.
        Map<Integer, String> sortOptions = SearchResultsUtil.INSTANCE.getSortOptions();
        request.setAttribute("sortOptions", sortOptions);

        return mapping.findForward("success");
    }
}
