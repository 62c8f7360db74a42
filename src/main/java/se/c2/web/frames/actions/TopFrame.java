/*
 * Struts action for the top frame that sets nothing on the request and forwards straight to the
 * mapping's "success" target.
 */
package se.c2.web.frames.actions;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.web.actions.EngineAction;

/**
 * Struts kick user here in success
 */
public class TopFrame extends EngineAction {

    @Override
    public ActionForward process(ActionMapping mapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        // The target view receives only what the incoming request already carries.
        return mapping.findForward("success");
    }

}
