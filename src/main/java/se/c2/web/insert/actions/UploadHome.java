package se.c2.web.insert.actions;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;
import se.c2.web.beans.Images;
import se.c2.web.util.ServletManager;

/**
 * Defines the frames and values for the jsp page.
 */

public class UploadHome extends EngineAction {

    /**
     * Process the specified HTTP request, and create the corresponding HTTP
     * response (or forward to another web component that will create it).
     * Return an <code>ActionForward</code> instance describing where and how
     * control should be forwarded, or <code>null</code> if the response has
     * already been completed.
     *
     * @param mapping  The ActionMapping used to select this instance
     * @param form     The ActionForm bean for this request (if any)
     * @param request  The HTTP request we are processing
     * @param response The HTTP response we are creating
     * @throws java.io.IOException      if an input/output error occurs
     * @throws javax.servlet.ServletException if a servlet exception occurs
     */
    @Override
    public ActionForward process(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
            throws ServletException, IOException {
        ServletManager.cacheDisabled(request, response);
        String frameName = "page";

        String errorMsg = (String) request.getAttribute("errorMsg");
        if (errorMsg == null) {
            errorMsg = request.getParameter("errorMsg");
        }
        if (errorMsg == null) {
            errorMsg = "";
        }

        String onLoad = "checkAvail();";

        request.setAttribute("errorMsg", errorMsg);
        request.setAttribute("frameName", frameName);
        request.setAttribute("onLoad", onLoad);
        request.setAttribute("engine", request.getSession().getAttribute("engine"));
        request.setAttribute("operation", "upload");
        request.setAttribute("pageTitle", RM.getString("GUI_Header", "uploadHome.title", ""));
        request.setAttribute("titleImg", Images.getImgPath(RM.getString("GUI_Header", "uploadHome.titleImg", "")));
        request.setAttribute("titleIcon", Images.getImgPath(RM.getString("GUI_Header", "uploadHome.titleIcon", "")));

        return (mapping.findForward("success"));
    }
}
