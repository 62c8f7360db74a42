/*
 * Records that a user has chosen to skip the password change, then sends them on to the engine
 * control servlet. The action reads the Engine that UsaLogin stores under the "engine" session
 * attribute after a successful login, takes the user from that engine's session and passes it to
 * LoginFacade.userSkipChangePasswd. If the session has expired, the stack trace is printed and the
 * same forward is still returned.
 */
package se.c2.web.login.actions;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.business.entity.user.Session;
import se.c2.business.entity.user.User;
import se.c2.business.login.LoginFacade;
import se.c2.engine.Engine;
import se.c2.exceptions.user.ExpiredSessionException;
import se.c2.util.resources.RM;
import se.c2.web.actions.AnonymousAction;
import se.c2.web.util.Utilities;

public class SkipChangePassword extends AnonymousAction {

    @Override
    public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest req,
            HttpServletResponse res) throws IOException, ServletException {

        // Runs before the session lookup, with the client name derived from the web application's
        // real root path.
        RM.register(Utilities.getClientName(servlet.getServletContext().getRealPath("")));
        try {
            Engine engine = (Engine) req.getSession().getAttribute("engine");
            Session session = engine.getSession();

            User user = session.getUser();
            LoginFacade.userSkipChangePasswd(user);
        } catch (ExpiredSessionException e) {
            e.printStackTrace();
        }

        return getActionForward(mapping);
    }

    protected ActionForward getActionForward(ActionMapping mapping) {
        // The path is built from RM.getClientName(), so a client named "demo" yields
        // "/demo/servlet/EngineControl"; subclasses may override this to forward elsewhere.
        return new ActionForward("/" + RM.getClientName() + "/servlet/EngineControl");
    }
}
