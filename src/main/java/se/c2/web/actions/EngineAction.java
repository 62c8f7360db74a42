package se.c2.web.actions;

import com.google.common.base.CaseFormat;
import com.google.common.base.Strings;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.monitoring.WebMonitor;
import se.c2.data.access.StatementBundle;
import se.c2.engine.Engine;
import se.c2.exceptions.user.ExpiredSessionException;
import se.c2.exceptions.user.FatalSessionException;
import se.c2.inject.InjectFactory;
import se.c2.monitoring.Monitor;
import se.c2.security.ip.IPNumber;
import se.c2.security.ip.IPRange;
import se.c2.util.resources.RM;
import se.c2.web.util.Utilities;

/**
 * Basic action that implements some simple logic for making the Controller a bit cleaner. It does
 * have setup code to make sure that the information is correctly set-up before making use of it
 * though it is worth noting that right now it's assumed that if we use an EngineAction, then we must
 * have a valid engine object.
 * 
 */
public abstract class EngineAction extends Action {
	/** Logger object used to write information to the system logs. */
	protected final Logger logger = LoggerFactory.getLogger(this.getClass().getName());

	public static final String LAST_UPDATED_ATTRIBUTE  = "lastSessionTimestampUpdate";
	public static final long UPDATE_INTERVAL = TimeUnit.MILLISECONDS.convert(5, TimeUnit.MINUTES);

	protected static final String SUCCESS    = "success";
	protected static final String FATAL_ERROR = "fatalError";
	protected static final String NO_ACCESS  = "noAccess";
	
	protected Engine engine = null;
	/** The action classes whose init() has run: each request has its own instance. */
	private static final Set<Class<?>> initialized = ConcurrentHashMap.newKeySet();
	private HttpServletRequest request;

	@Override
	public ActionForward execute(
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) throws Exception
	{
		this.request = request;
		
		logger.debug("EngineAction.perform() :: Init");

		RM.register(Utilities.getClientName(this.servlet.getServletContext().getRealPath("")));
		WebMonitor webMonitor = setupWebMonitor(request);
		boolean validate = validateEngine(request, webMonitor);
		
		ActionForward forward;

		if (validate) {
			logger.debug("EngineAction.perform() :: We have a VALID session.");

			register();
			logger.debug("EngineAction.perform() :: Registered RM (again?!)");

			synchronized (getClass()) {
				if (!initialized.contains(getClass())) {
					logger.debug("EngineAction.perform() :: Calling init() method");
					init();
					initialized.add(getClass());
					logger.debug("EngineAction.perform() :: init() called");
				}
			}
			
			InjectFactory.getInjector().injectMembers(this);

			// This is to try to minimize the number of lines that have to be added to each 
			// individual action.

			// We have to turn it to proper case from the bean name
			String pathName = Strings.nullToEmpty(mapping.getPath()).replace(".do", "").replaceFirst("^/", "");
			request.setAttribute("pageName", 
					CaseFormat.LOWER_CAMEL.to(CaseFormat.UPPER_CAMEL, pathName));
			request.getSession().setAttribute("language", engine.getLanguage());
			request.getSession().setAttribute("clientName", RM.getClientName());
			request.getSession().setAttribute("applicationName", 
					RM.getString("GUI_Login", "AirportLogin.ApplicationName"));
			request.getSession().setAttribute("locale", (RM.getLocale() != null ? RM.getLocale().toString().replace('_', '-') : "sv-SE"));
			
			if (thisIpIsValid(request, engine.getUserName())) {
				forward = handleValidIpRequest(mapping, form, request, response);
			} else {
				logger.debug("EngineAction.perform() :: IP Was invalid");
				forward = mapping.findForward(NO_ACCESS);
			}
		} else {
			logger.debug("EngineAction.perform() :: We have an INVALID session.");

			String realPath = this.servlet.getServletContext().getRealPath("");
			RM.register(Utilities.getClientName(realPath));

			forward = getForwardOnInvalid(mapping, form, request, response);
		}

		Monitor.setMode(1);
		return forward;
	}
  
    private void updateSessionTimestamp(HttpServletRequest request) {
      	Long last = (Long) request.getSession().getAttribute(LAST_UPDATED_ATTRIBUTE);

      	if (last == null || (System.currentTimeMillis() > last + UPDATE_INTERVAL)) {
	        long currentTime = System.currentTimeMillis();
	        StatementBundle stmnt = new StatementBundle("update session set [timestamp]=? where sessionid=?");
	        stmnt.addValue(currentTime);
	        stmnt.addValue(engine.getSessionId());
	        AirportContext.context().getBroker().executeQuery(stmnt);
	        request.getSession().setAttribute(LAST_UPDATED_ATTRIBUTE, System.currentTimeMillis());

	        logger.debug("Session table updated with query: " + stmnt.getSQL());
      	}
    }

	/*****************************************************************/
	/* Additions for non-engine specific functionality that makes
	 * extension easier.
	 */
	/*****************************************************************/
  
	/**
	 * You can override this in the event that an action should return
	 * something else in the event of some failure.
	 * 
	 * @param mapping
	 * @param form
	 * @param req
	 * @param res
	 * @return A forward object.
	 */
	protected ActionForward getForwardOnInvalid(ActionMapping mapping,
		ActionForm form,
		HttpServletRequest req,
		HttpServletResponse res) {
		return mapping.findForward("sessionExpired");
	}
	  
	/**
	 * This is the main logic method. You should always override this and
	 * make sure to place any logic that is specific to your actions here.
	 * 
	 * @param mapping
	 * @param form
	 * @param req
	 * @param res
	 * 
	 * @return A forward object, usually from a mapping.
	 */
	public abstract ActionForward process(ActionMapping mapping,
		ActionForm form,
		HttpServletRequest req,
		HttpServletResponse res) throws IOException, ServletException;

	/**
	 * Actions can implement this to do special setup stuff.
	 */
	protected void init() {
		// Empty.
	}
  
	/**
	 * Tells the RM what language to use
	 */
	protected void register() {
		String realPath = this.servlet.getServletContext().getRealPath("");
		RM.register(Utilities.getClientName(realPath), engine.getLanguage());
		RM.setSessionId(engine.getSessionId());
	}
  
	/**
	 * Checks if the session is valid. Picks up the engine object from the
	 * session and fills in the web monitor from it.
	 * 
	 * @param req
	 * @param webMonitor
	 * @return true if the session is valid, false otherwise.
	 */
	protected boolean validateEngine(HttpServletRequest req, WebMonitor webMonitor) {
		boolean validate = false;
    
		HttpSession session = req.getSession(false);
		if (session != null) {
			engine = (Engine) session.getAttribute("engine");
			if (engine != null) {
				try {
					validate = !engine.getSession().isExpired();
				} catch (ExpiredSessionException e) {
					logger.info("Session has expired!");
				}
				
				webMonitor.setClientName(engine.getClient());
				webMonitor.setUserName(engine.getUserName());
				webMonitor.setSessionId(engine.getSessionId());
			}
		}
    
		return validate;
	}
  
	/**
	 * Shorthand for checking the validity of the request's remote address.
	 * 
	 * @param req
	 * @param username
	 * @return true if the IP is allowed.
	 */
	public boolean thisIpIsValid(HttpServletRequest req, String username) {
		String userIp = req.getRemoteAddr();
		return thisIpIsValid(userIp, username);
	}
  
	/**
	 * Main logic method for checking the validity of an IP.
	 * 
	 * @param ip
	 * @param username
	 * @return true if the IP is allowed.
	 */
	public boolean thisIpIsValid(String ip, String username) {   
		if (isRestrictedUser(username)) {
			return true;
		}

		logger.debug("EngineAction.thisIpIsValid() :: User was restricted - checking validity of IP number = " + ip);
						
		String permitted = getPermittedIPs();
		logger.debug("EngineAction.thisIpIsValid() :: Raw permittedIPs string = " + permitted);
		String blocked = getBlockedIPs();
		logger.debug("EngineAction.thisIpIsValid() :: Raw blockedIPs string = " + blocked);
		IPNumber requester = new IPNumber(ip);
		// Five possible outcomes:
		// 1. IP is blocked => Automatic NO
		// 2. IP not blocked => Continue checking
		// 3. IP range was empty => implies universal pass (and no default 'blocked IPs'), => TRUE
		// 4. IPs are permitted => TRUE
		// 5. IPs are not permitted => FALSE
     
		if (!blocked.isEmpty()) {
			logger.debug("EngineAction.thisIpIsValid() :: Checking this IP for blocked status");
			IPRange blockedIPs = new IPRange(blocked);
			if (blockedIPs.isNumberInRange(requester)) {
				return false;
			} else {
				logger.debug("EngineAction.thisIpIsValid() :: This ip is not blocked.");
			}
		}
		if (!permitted.equals("*")) {
			IPRange permittedIPs = new IPRange(permitted);
			return permittedIPs.isNumberInRange(requester);
		}
     
		logger.debug("EngineAction.thisIpIsValid() :: IP was not blocked and there were no permission rules. Returning TRUE.");
     
		return true;
	}
  
	/**
	 * Decides whether the IP check can be skipped for the given user.
	 * 
	 * @param username
	 * @return true if no IP check is needed.
	 */
	private boolean isRestrictedUser(String username) {
		String restrictedUser = RM.getString("AirportAccess", "RestrictedUser", "", "en");
		
		logger.debug("EngineAction.thisIpIsValid() :: Restricted users = " + restrictedUser);
		
		if (restrictedUser == null || restrictedUser.isEmpty()) {
			return false;
		} else {
			logger.debug("EngineAction.thisIpIsValid() :: This users username = " + username);
			
			if (restrictedUser.equalsIgnoreCase(username)) {
				logger.debug("EngineAction.thisIpIsValid() :: User was not restricted!");
				
				return true;
			} else {
				return false;
			}
		}
	}

	private static String getPermittedIPs() {
		String permitted = RM.getString("AirportAccess", "PermittedIPs", "", "en");
		return (permitted.isEmpty()? "*" : permitted);
	}
	
	private static String getBlockedIPs() {
		return RM.getString("AirportAccess", "BlockedIPs", "", "en");
	}
	
	/**
	 * Handles the actual return and catches various exceptions.
	 */
	private ActionForward handleValidIpRequest(ActionMapping mapping, ActionForm form,
      	HttpServletRequest request, HttpServletResponse response) 
			throws ServletException, IOException {
		logger.debug("EngineAction.perform() :: IP Was valid");

		ActionForward forward;
		
		try {
			forward = process(mapping, form, request, response);
		} catch (ExpiredSessionException e) {
			forward = getForwardOnInvalid(mapping, form, request, response);
		} catch (FatalSessionException e) {
			logger.error("", e);

			request.setAttribute("errorMsg", RM.getString("Exceptions", e.getCode()));

			forward = mapping.findForward(FATAL_ERROR);
		} catch (RuntimeException e) {
			logger.error("", e);
			forward = mapping.findForward("error") != null ? mapping.findForward("error") : mapping.findForward(FATAL_ERROR);
		}
		
		updateSessionTimestamp(request);
		
		return forward;
	}

	private WebMonitor setupWebMonitor(HttpServletRequest request) {
		Monitor.createMonitor(Utilities.getClientName(this.servlet.getServletContext().getRealPath("")));
		Monitor.setMode(0);

		logger.debug("EngineAction.perform() :: Registered RM (first time) and initialized monitoring");

		WebMonitor webMonitor = Monitor.getWebMonitor();
		webMonitor.setActionName(Utilities.extractURIName(request.getRequestURI())); // Get name.
		webMonitor.setUserIP(request.getRemoteHost()); // Get client IP.
		webMonitor.setUserAgent(request.getHeader("User-Agent")); // Get the client user agent (browser, some variation thereof))
		
		logger.debug("EngineAction.perform() :: Initialized web monitoring");
		return webMonitor;
	}
	
	/**
	 * Shorthand method for taking parameters.
	 */
	public String request(String key) {
		return request != null && key != null ? Strings.nullToEmpty(request.getParameter(key)) : "";
	}
	
	/**
	 * Shorthand method for setting attributes.
	 */
	public <T> void request(String key, T value) {
		request.setAttribute(key, value);
	}
	
	/**
	 * Shorthand for retrieving a session attribute from the current request. 
	 */
	@SuppressWarnings("unchecked")
	public <T> T session(String key) {
		return request != null && key != null ? (T) request.getSession().getAttribute(key) : null;
	}
	
	/**
	 * Shorthand for setting a session attribute from the current request.
	 */
	public <T> void session(String key, T value) {
		request.getSession().setAttribute(key, value);
	}
}
