/*
 * Handles a Struts login request in one of three ways, chosen by request parameters. When the
 * "anonym" parameter is present and non-empty, it deletes the anonymous user's UserOption rows and
 * logs in with the anonymous user name and password read from the client's "Settings" resources.
 * Otherwise the "lang" parameter must be one of four codes. A form with a blank login or password
 * then falls back to an anonymous login, while a filled form logs in with its own credentials and
 * then checks password expiry. Each successful path replaces the old session with a new one
 * holding the Engine and a built Menu, and records request details on the WebMonitor.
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
import se.c2.business.login.LoginFacade;
import se.c2.business.monitoring.WebMonitor;
import se.c2.data.access.StatementBundle;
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

public class AnonymousLogin extends AnonymousAction {
    
    private static final Logger logger = LoggerFactory.getLogger(AnonymousLogin.class.getName());
    
    /**
     * Returns one of the forwards "success", "error", "changePasswd" or "errorWrongLanguage". A
     * MenuException from createMenu is not caught here and leaves the method.
     */
    public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException {
        
        String anonym = req.getParameter("anonym");
        // Any non-empty value selects the anonymous path; the value itself is never examined. On
        // this path "lang" is used as given, without the lower-casing or the language check
        // applied further down.
        if ((anonym!=null) && !anonym.isEmpty()) {
            String actualLanguage = req.getParameter("lang");
            
            // RM must be registered for this client and language before RM.getClientName or any
            // RM.getString lookup below. The client name is derived from the deployed
            // application's real path.
            RM.register(Utilities.getClientName(servlet.getServletContext().getRealPath("")), actualLanguage);
            
            // Monitor.getWebMonitor is read right after createMonitor, so the monitor has to be
            // created first.
            Monitor.createMonitor(Utilities.getClientName(servlet.getServletContext().getRealPath("")));

            WebMonitor wMonitor = Monitor.getWebMonitor();
            wMonitor.setActionName(Utilities.extractURIName(req.getRequestURI()));
            String client = RM.getClientName();
            // The form is cast to BELoginForm, so the mapping must supply that form type or a
            // ClassCastException is thrown. On this path only its login is used, and only for the
            // monitor.
            BELoginForm lf = (BELoginForm) form; 
            wMonitor.setClientName(client);
            wMonitor.setUserName(lf.getLogin());
            wMonitor.setUserIP(req.getRemoteHost());
            wMonitor.setUserAgent(req.getHeader("User-Agent"));
            
            try {
                // Invalidating before the login and calling getSession afterwards yields a fresh
                // session, so no attributes from an earlier login carry over.
                req.getSession().invalidate();
                String userName = "";
                String password = "";
                String clientName = "";
                
                clientName = Utilities.getClientName(servlet.getServletContext().getRealPath(""));
                // Repeats the registration done above with the same client and language.
                RM.register(clientName, actualLanguage);
                userName = RM.getString("Settings", "anonymousUser");
                // Deletes the anonymous user's stored UserOption rows before each anonymous login
                // on this path.
                removeUserOptionForAnonymousUser(userName);
                password = RM.getString("Settings", "anonymousPassword");
                
                // Throws IncorrectLoginException when the configured credentials are rejected. The
                // catch below forwards to "error", with the exception code resolved through the
                // "Exceptions" bundle.
                Engine engine = Engine.login(clientName, userName, password, actualLanguage);
                
                HttpSession session = req.getSession();
                session.setAttribute("engine", engine);
                
                wMonitor.setSessionId(engine.getSessionId());
                
                // The menu is built after the engine is stored, so a menu failure leaves a session
                // that holds an engine but no menu.
                createMenu(session);
                return mapping.findForward("success");
                
            } catch (IncorrectLoginException e) {
                req.setAttribute("errorMsg", RM.getString("Exceptions", e.getCode()));
                return mapping.findForward("error");
            }
        }
        
        // Reached only when "anonym" is absent or empty. Lower-casing lets values such as "EN" or
        // "Sv" pass the language check below.
        String actualLanguage = req.getParameter("lang");
        if ((actualLanguage!=null) && !actualLanguage.isEmpty()) {
            actualLanguage = actualLanguage.toLowerCase();
        }
        
        // Registration happens even for a missing or unsupported language, before the check that
        // may reject it.
        RM.register(Utilities.getClientName(servlet.getServletContext().getRealPath("")), actualLanguage);
        
        // Only en, sv, dk and no are accepted. A missing lang (null) or any other code goes
        // straight to "errorWrongLanguage" without touching the session.
        if ("en".equals(actualLanguage) || "sv".equals(actualLanguage) || "dk".equals(actualLanguage) || "no".equals(actualLanguage)) {
            
            Monitor.createMonitor(Utilities.getClientName(servlet.getServletContext().getRealPath("")));

            WebMonitor wMonitor = Monitor.getWebMonitor();
            wMonitor.setActionName(Utilities.extractURIName(req.getRequestURI()));
            String client = RM.getClientName();
            BELoginForm lf = (BELoginForm) form; 
            wMonitor.setClientName(client);
            wMonitor.setUserName(lf.getLogin());
            wMonitor.setUserIP(req.getRemoteHost());
            wMonitor.setUserAgent(req.getHeader("User-Agent"));
            
            // A blank login or password does not fail; the request falls back to the anonymous
            // account. Unlike the anonym path, no UserOption rows are removed here.
            if(lf.getLogin() == null || lf.getLogin().isEmpty() || lf.getPassword() == null || lf.getPassword().isEmpty()) {
                try {
                    req.getSession().invalidate();
                    String userName = "";
                    String password = "";
                    String clientName = "";
                    
                    clientName = Utilities.getClientName(servlet.getServletContext().getRealPath(""));
                    RM.register(clientName, actualLanguage);
                    userName = RM.getString("Settings", "anonymousUser");
                    password = RM.getString("Settings", "anonymousPassword");
                    
                    Engine engine = Engine.login(clientName, userName, password, actualLanguage);
                    
                    HttpSession session = req.getSession();
                    session.setAttribute("engine", engine);
                    
                    wMonitor.setSessionId(engine.getSessionId());
                    
                    createMenu(session);
                    return mapping.findForward("success");
                    
                } catch (IncorrectLoginException e) {
                    e.printStackTrace();
                    req.setAttribute("errorMsg", RM.getString("Exceptions", e.getCode()));
                    return mapping.findForward("error");
                }
            }
            else {
                
                try {
                    
                    req.getSession().invalidate();
                    
                    // A form language overrides the request language. Without one, Engine.login is
                    // called without a language argument.
                    Engine engine;
                    if(lf.getLanguage() != null) {
                        engine = Engine.login(client, lf.getLogin(), lf.getPassword(), lf.getLanguage());
                    }
                    else {
                        engine = Engine.login(client, lf.getLogin(), lf.getPassword());
                    }
                    
                    HttpSession session = req.getSession();
                    session.setAttribute("engine", engine);
                    
                    wMonitor.setSessionId(engine.getSessionId());                
                    
                    createMenu(session);
                    
                    // Expiry is checked only after the session, engine and menu are in place, so a
                    // user sent to "changePasswd" already has a logged-in session. The message key
                    // is built from the number: result 2 looks up "changeLogin2" in "GUI_Error".
                    // Result 1 also sets "skip", result 2 does not, and any other value continues
                    // to "success".
                    int result = LoginFacade.userHasPasswordExpired(lf.getLogin());
                    
                    if(result == 1) {
                        req.setAttribute("skip", "true");
                        req.setAttribute("errorMsg", RM.getString("GUI_Error", "changeLogin" + result));
                        req.setAttribute("login", lf.getLogin());
                        return mapping.findForward("changePasswd");
                    }
                    else if(result == 2) {
                        req.setAttribute("errorMsg", RM.getString("GUI_Error", "changeLogin" + result));
                        req.setAttribute("login", lf.getLogin());
                        return mapping.findForward("changePasswd");
                    }
                    
                    return mapping.findForward("success");
                    
                } catch (IncorrectLoginException e) {
                    req.setAttribute("errorMsg", RM.getString("Exceptions", e.getCode()));
                    return mapping.findForward("error");
                } 
            }
        }
        else {
            return mapping.findForward("errorWrongLanguage");
        }        
    }
    
    /**
     * Joins the application path, RM.SEPARATOR and the file name from the "MenuSettings" bundle,
     * then stores the built Menu under "menu". RM must already be registered.
     */
    private void createMenu(HttpSession httpSession) throws MenuException {
        String fileName = RM.getApplicationPath() + RM.SEPARATOR + RM.getString("MenuSettings", "menu");
        Menu menu = MenuBuilder.createMenu(fileName);
        httpSession.setAttribute("menu", menu);
    }
    
    /**
     * Runs a parameterised delete through the context's broker. The name is compared with LIKE, so
     * it is matched as a pattern rather than exactly.
     */
    private void removeUserOptionForAnonymousUser(String userName) {
        StatementBundle query;
        query = new StatementBundle("DELETE FROM UserOption WHERE [userLogin] like ?");
        query.addValue(userName);
        AirportContext.context().getBroker().executeQuery(query);
    }
}
