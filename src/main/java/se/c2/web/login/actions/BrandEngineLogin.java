/*
 * Handles the main form login. The language comes from the "lang" parameter, else a "lang" request
 * attribute, else "en" ("sv" for one client), and another client is always registered in Swedish.
 * A form with both login and password logs in through Engine and rejects expired accounts. It then
 * replaces the session with one holding the engine and menu, and sends users whose password has
 * expired to "changePasswd". A blank login or password forwards to "error" with a message keyed by
 * the form's error code and removes any menu from the session.
 */
package se.c2.web.login.actions;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.entity.user.User;
import se.c2.business.login.LoginFacade;
import se.c2.business.monitoring.WebMonitor;
import se.c2.engine.Engine;
import se.c2.exceptions.login.IncorrectLoginException;
import se.c2.menu.Menu;
import se.c2.menu.MenuBuilder;
import se.c2.menu.MenuException;
import se.c2.monitoring.Monitor;
import se.c2.util.resources.RM;
import se.c2.web.actions.AnonymousAction;
import se.c2.web.login.forms.BELoginForm;
import se.c2.web.util.Utilities;

public class BrandEngineLogin extends AnonymousAction {

    private static final Logger logger = LoggerFactory.getLogger(BrandEngineLogin.class
            .getName());

    public ActionForward process(ActionMapping mapping, ActionForm form,
            HttpServletRequest req, HttpServletResponse res)
            throws IOException, ServletException {
        String errorMsg = "";
        BELoginForm lf = (BELoginForm) form;
        String clientName = Utilities.getClientName(servlet
                .getServletContext().getRealPath(""));

        String lang = req.getParameter("lang");
        
        // The switch to "sv" for this client applies only when no lang parameter was given; an
        // explicit parameter is kept.
        if(lang == null || lang.isEmpty()) {
            lang = (req.getAttribute("lang") != null && !req.getAttribute("lang").toString().isEmpty()) ? 
                    req.getAttribute("lang").toString() : "en";
            
            if(clientName.equalsIgnoreCase("coop")) {
                lang = "sv";
            }  
        }

        // This client is always registered as "sv". The form language and the "lang" attribute are
        // set to match, whatever was requested.
        if(clientName.equalsIgnoreCase("myairport")) {
        	registerClient(clientName, "sv");
        	lf.setLanguage("sv");
        	req.setAttribute("lang", "sv");
        }
        else {
        	registerClient(clientName, lang);
        }

        Monitor
                .createMonitor(Utilities.getClientName(servlet
                        .getServletContext().getRealPath("")));

        WebMonitor wMonitor = Monitor.getWebMonitor();
        wMonitor.setActionName(Utilities.extractURIName(req.getRequestURI()));
        String client = RM.getClientName();
        wMonitor.setClientName(client);
        wMonitor.setUserName(lf.getLogin());
        wMonitor.setUserIP(req.getRemoteHost());
        wMonitor.setUserAgent(req.getHeader("User-Agent"));

        if (lf.getLogin() != null && !lf.getLogin().isEmpty()
                && lf.getPassword() != null && !lf.getPassword().isEmpty()) {
            try {
                // The old session is dropped before the login attempt, so a rejected login or an
                // expired account leaves the caller without the previous session.
                req.getSession().invalidate();

                Engine engine;
                // The form language is passed to the login when set; for the client forced to
                // Swedish above it is always "sv".
                if (lf.getLanguage() != null) {
                    engine = Engine.login(client, lf.getLogin(), lf
                            .getPassword(), lf.getLanguage());
                } else {
                    engine = Engine.login(client, lf.getLogin(), lf
                            .getPassword());
                }

                // The account expiry check runs after Engine.login has succeeded but before the
                // engine is stored. An expired account therefore reaches "error" with no engine in
                // any session.
                User user = AirportContext.context().getUserManager().getUser(
                        lf.getLogin());
                if (user.isUserExpired()) {
                    req.setAttribute("errorMsg", RM.getString("UserAdmin",
                            "userExpired"));
                    return mapping.findForward("error");
                }

                HttpSession session = req.getSession();
                session.setAttribute("engine", engine);

                wMonitor.setSessionId(engine.getSessionId());

                createMenu(session);

                // The number picks the message key, so result 1 reads "changeLogin1" from
                // "GUI_Error". Result 1 also sets "skip" and result 2 does not; any other value
                // continues to "success".
                int result = LoginFacade.userHasPasswordExpired(lf.getLogin());

                if (result == 1) {
                    req.setAttribute("skip", "true");
                    req.setAttribute("errorMsg", RM.getString("GUI_Error",
                            "changeLogin" + result));
                    req.setAttribute("login", lf.getLogin());
                    return mapping.findForward("changePasswd");
                } else if (result == 2) {
                    req.setAttribute("errorMsg", RM.getString("GUI_Error",
                            "changeLogin" + result));
                    req.setAttribute("login", lf.getLogin());
                    return mapping.findForward("changePasswd");
                }
                return mapping.findForward("success");
            } catch (IncorrectLoginException e) {
                String errMsg = "";
                errMsg = RM.getString("Exceptions", e.getCode());
                req.setAttribute("errorMsg", errMsg);
                return mapping.findForward("error");
            }
        } else {
            // The form's error code serves as the key into the "FormOperations" bundle.
            errorMsg = RM.getString("FormOperations", lf.getErrorMsg());

            req.setAttribute("errorMsg", errorMsg);
            if (lang != null) {
                req.setAttribute("language", lang);
                req.setAttribute("lang", lang);
            } else {
                req.setAttribute("language", "sv");
            }
            // Removes any menu left in the current session. Unlike the success path, the session
            // itself is not invalidated.
            req.getSession().removeAttribute("menu");
            return mapping.findForward("error");
        }
    }

    private void registerClient(String client, String language) {
        RM.register(client, language);
    }

    /**
     * Builds the menu from the file named under "MenuSettings" and stores it in the session; it
     * relies on the registration done at the start of process.
     */
    private void createMenu(HttpSession httpSession) throws MenuException {
        String fileName = RM.getApplicationPath() + RM.SEPARATOR
                + RM.getString("MenuSettings", "menu");
        Menu menu = MenuBuilder.createMenu(fileName);
        httpSession.setAttribute("menu", menu);
    }

}
