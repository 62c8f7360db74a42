/*
 * Logs a visitor in as the user tied to a publication whose id comes in the "publicationId"
 * request parameter. For two client names the id arrives encrypted; word escapes are turned back
 * into '+' and '=' before DesEncrypter decrypts it. LoginFacade maps the id to a User, whose login
 * and password open an Engine. The old session is then replaced by one holding the engine, the
 * publication id, a "fromAnonymousPub" flag and the menu. A failure to read or decrypt the id, an
 * unknown publication or a rejected login ends at the "fatalError" forward.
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

import se.c2.business.entity.user.User;
import se.c2.business.login.LoginFacade;
import se.c2.engine.Engine;
import se.c2.exceptions.login.IncorrectLoginException;
import se.c2.exceptions.publication.FatalPublicationException;
import se.c2.menu.Menu;
import se.c2.menu.MenuBuilder;
import se.c2.menu.MenuException;
import se.c2.util.resources.RM;
import se.c2.web.actions.AnonymousAction;
import se.c2.web.util.DesEncrypter;
import se.c2.web.util.Utilities;

public class AnonymousPublication extends AnonymousAction {
    
    private static final Logger logger = LoggerFactory.getLogger(AnonymousPublication.class.getName());
    
    public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException {
        logger.debug("AnonymousPublication.perform() :: Getting variables");

        User usr = null;
        String publicationId = null;
        String clientLang = req.getParameter("lang");
        logger.debug("AnonymousPublication.perform() :: ClientLang = " + clientLang);
        
        // Registration must come before RM.getClientName in the decryption check and before the
        // error-message lookups.
        RM.register(Utilities.getClientName(servlet.getServletContext().getRealPath("")), clientLang);
        logger.debug("AnonymousPublication.perform() :: Registered with RM.");
        try{
            logger.debug("AnonymousPublication.perform() :: Getting publication ID.");
            publicationId = req.getParameter("publicationId");
            // Client names are compared ignoring case, so "MyAirport" also takes the decrypt path.
            if(RM.getClientName().equalsIgnoreCase("myairport") || RM.getClientName().equalsIgnoreCase("tiger")) {
                logger.debug("AnonymousPublication.perform() :: Client was myAirport. We need to decrypt the string...");
                DesEncrypter des = new DesEncrypter("DES_KEY_PLACEHOLDER");  
                // the encrypted id arrives with '+' and '=' escaped as words
                publicationId = publicationId.replaceAll("PLUS","+");
                publicationId = publicationId.replaceAll("EQUL","=");
                publicationId = des.decrypt(publicationId); 
                logger.debug("AnonymousPublication.perform() ::  string decrypted successfully");
            }
            logger.debug("AnonymousPublication.perform() :: Publication ID = " + publicationId);
        }catch(Exception npe){
            logger.debug("AnonymousPublication.perform() ::Error while getting publication ID = " + npe);
            publicationId = null;
        }
        // Covers both a missing parameter on clients without decryption and an id cleared by the
        // catch above.
        if((publicationId!=null) && !publicationId.isEmpty()){
            try {
                
                String userName = "";
                String password = "";
                String clientName = "";
                
                clientName = Utilities.getClientName(servlet.getServletContext().getRealPath(""));
                
                // A null result means no user is known for the id, which forwards to "fatalError"
                // without setting an error message. FatalPublicationException is handled by the
                // second catch below.
                usr = LoginFacade.getPublicationUser(publicationId);
                if (usr != null) {
                    userName = usr.getLogin();
                    password = usr.getPassword();
                    logger.debug("AnonymousPublication.perform() :: Username = " + userName);
                    // The login runs before the old session is dropped, so a rejected login leaves
                    // the caller's existing session untouched.
                    Engine engine = Engine.login(clientName, userName, password, clientLang);
                    logger.debug("AnonymousPublication.perform() :: User logged in with Engine.");
                    
                    // getSession(false) avoids creating a session just to invalidate it.
                    // getSession(true) then returns a new one for the attributes below.
                    HttpSession session = req.getSession(false);
                    if (session != null) {
                        session.invalidate();
                    }
                    session = req.getSession(true);
                    session.setAttribute("engine", engine);
                    session.setAttribute("fromAnonymousPub", "true");
                    session.setAttribute("publicationId", "" + publicationId);
                    
                    createMenu(session);
                    logger.debug("AnonymousPublication.perform() :: CreateMenu() returned without errors");

                    logger.debug("AnonymousPublication.perform() :: Unregistered from RM, returning...");
                    return mapping.findForward("success");
                }
                else {
                    return mapping.findForward("fatalError");
                }
                
            } catch (IncorrectLoginException e) {
                e.printStackTrace();
                req.setAttribute("errorMsg", RM.getString("Exceptions", e.getCode()));
                return mapping.findForward("fatalError");
            } catch (FatalPublicationException e) {
                e.printStackTrace();
                req.setAttribute("errorMsg", RM.getString("Exceptions", e.getCode()));
                return mapping.findForward("fatalError");
            }
        }
        else {
             logger.debug("AnonymousPublication.perform() :: Publication ID was NULL. Returning...");
             return mapping.findForward("fatalError");
        }
    }
    
    /**
     * Builds the menu from the file named under "MenuSettings" in the application path and stores
     * it in the session. A MenuException is not caught in process.
     */
    private void createMenu(HttpSession httpSession) throws MenuException {
        logger.debug("AnonymousPublication.createMenu() :: CreateMenu() starting.");
        String fileName = RM.getApplicationPath() + RM.SEPARATOR + RM.getString("MenuSettings", "menu");
        Menu menu = MenuBuilder.createMenu(fileName);
        httpSession.setAttribute("menu", menu);
    }
}
