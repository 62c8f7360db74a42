package se.c2.airport.bong.actions;

import java.io.IOException;
import java.util.List;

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
import se.c2.business.entity.user.anonymoususer.AnonymousUser;
import se.c2.business.monitoring.WebMonitor;
import se.c2.engine.Engine;
import se.c2.exceptions.login.IncorrectLoginException;
import se.c2.menu.Menu;
import se.c2.menu.MenuBuilder;
import se.c2.monitoring.Monitor;
import se.c2.util.resources.RM;
import se.c2.web.actions.AnonymousAction;
import se.c2.web.util.Utilities;

public class AnonymousLogin extends AnonymousAction {
    
    private static final Logger logger = LoggerFactory.getLogger(AnonymousLogin.class);

    @Override
    public ActionForward process(ActionMapping mapping, ActionForm form,
	    HttpServletRequest req, HttpServletResponse res)
	    throws IOException, ServletException {

	/*
	 * Get the client by the context root-URL.
	 */
	String clientName = Utilities.getClientName(servlet
		.getServletContext().getRealPath(""));

	/* Use the language from the request if given. */
	String languageParam = req.getParameter("lang");
	if (languageParam != null && languageParam.length() > 0) {
	    RM.register(clientName, languageParam);
	} else {
	    RM.register(clientName);
	}
	
	/* Get the user name from the request */
	String userName = req.getParameter("username");
	
	/* 
	 * If there are any other parameters attached to the user name
	 * they must be dropped!!!! 
	 * */
	if(userName != null && userName.contains("?")){
	    int index = userName.indexOf("?");
	    userName = userName.substring(0, index);
	}

	/* Create monitor for this client and set main details */
	Monitor.createMonitor(Utilities.getClientName(servlet.getServletContext().getRealPath("")));
	WebMonitor wMonitor = Monitor.getWebMonitor();
	wMonitor.setActionName(Utilities.extractURIName(req.getRequestURI()));
	wMonitor.setClientName(clientName);
	wMonitor.setUserName(userName);
	wMonitor.setUserIP(req.getRemoteAddr());
	wMonitor.setUserAgent(req.getHeader("User-Agent"));

	try {

	    /*
	     * For a login to succeed:
	     *  -The user name must exist
	     *  -The user must have an anonymous user entry
	     *  -The IP-range is correct
	     */

	    /*
	     * Try to find the user.
	     */
	    User user = AirportContext.context().getUserManager().getUser(userName);
	    if (user == null) {
		throw new IncorrectLoginException("incorrectLogin");
	    } 
	    
	    /*
	     * A user is able to perform the anonymous login.
	     */ 
	    String password = user.getPassword();

	    /*
	     * User needs to be permitted in the database with
	     * proper IP range.
	     */
	    List<AnonymousUser> list = AirportContext.context().getAnonymousUserManager().retrieveUser(user.getLogin());

	    /* If the anon user was not found. */
	    if (list == null) {
		req.setAttribute("errorMsg", RM.getString("UserAdmin", "notAnonUser"));
		return mapping.findForward("error");
	    }

	    /*
	     * Verify IP-range.
	     */
	    boolean withinRange = false;
	    
	    /* Multiple anonymous user entries! */
	    if (list.size() != 1) {
		for (AnonymousUser anon : list) {
		    withinRange = AirportContext
			    .context()
			    .getAnonymousUserManager()
			    .isWithinRange(req.getRemoteAddr(),
				    anon.getIpaddressFrom(),
				    anon.getIpaddressTo());

		    /*
		     * As soon as one of the IP-ranges gets a hit in this loop,
		     * no more checks are necessary.
		     */
		    if (withinRange) {
			break;
		    }
		}
	    } 
	    /* Single anonymous user entry. */
	    else {
		/* There is only one case in this list */
		AnonymousUser anon = list.get(0);

		/*
		 * If there are no IP addresses connected to this anon user they
		 * will not be used as constraints to let the login be
		 * successful. Otherwise it will be checked.
		 */
		if("".equals(anon.getIpaddressFrom()) && "".equals(anon.getIpaddressTo())){
		    withinRange = true;
		}
		else{
		    withinRange = AirportContext
			    .context()
			    .getAnonymousUserManager()
			    .isWithinRange(req.getRemoteAddr(),
				    anon.getIpaddressFrom(),
				    anon.getIpaddressTo());
		}
		
	    }

	    /* If the IP address was unproper. */
	    if (!withinRange) {
		req.setAttribute("errorMsg", RM.getString("UserAdmin", "invalidIPLogin"));
		return mapping.findForward("error");
	    }
	    

	    /*
	     * The user will now be able to log in anonymously. Invalidate the
	     * current session and perform it.
	     */
	    req.getSession().invalidate();
	    Engine engine = Engine.login(clientName, userName, password, RM.getLanguage());

	    /* Save engine on the session for later use. */
	    HttpSession session = req.getSession();
	    session.setAttribute("engine", engine);
	    
	    wMonitor.setSessionId(engine.getSessionId());

	    /* Create and finalize the menu. */
	    String fileName = RM.getApplicationPath() + RM.SEPARATOR + RM.getString("MenuSettings", "menu");
	    Menu menu = MenuBuilder.createMenu(fileName);
	    session.setAttribute("menu", menu);

	    /* Return that we have gone successful. */
	    return mapping.findForward("success");


	    /* ERROR HANDLING. */
	} catch (IncorrectLoginException e) {
	    logger.warn("",e);
	    req.setAttribute("errorMsg", RM.getString("Exceptions", e.getCode()));
	    return mapping.findForward("error");
	}
    }
}
