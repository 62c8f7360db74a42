/*
 * Logs a visitor in with a shared account, but only when the caller's address appears in a
 * configured allow-list. The language defaults to "en" and the client comes from the application
 * path. The allow-list and the credentials are read from the "AirportAccess" bundle after RM
 * registration. A missing list, empty credentials or an address outside the list forward to
 * "noAccess" before any session change; otherwise the old session is replaced by one holding the
 * Engine and the menu.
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

import se.c2.business.monitoring.WebMonitor;
import se.c2.engine.Engine;
import se.c2.exceptions.login.IncorrectLoginException;
import se.c2.menu.Menu;
import se.c2.menu.MenuBuilder;
import se.c2.monitoring.Monitor;
import se.c2.security.ip.IPNumber;
import se.c2.security.ip.IPRange;
import se.c2.util.resources.RM;
import se.c2.web.actions.AnonymousAction;
import se.c2.web.util.Utilities;

public class AnonymousRestrictedLogin extends AnonymousAction {

	/**
	 * The logger is created for AnonymousLogin, so this class's messages appear under that
	 * logger's name.
	 */
	private static final Logger logger = LoggerFactory
			.getLogger(AnonymousLogin.class);

	public ActionForward process(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse res)
			throws IOException, ServletException {

		String clientLanguage = "en";
		String clientName = Utilities.getClientName(servlet
				.getServletContext().getRealPath(""));

		logger.info("AnonymousRestrictedLogin [Client]:"+clientName);
		
		String lang = req.getParameter("lang");
		// A blank or whitespace-only lang keeps the "en" default. A given value is used without
		// trimming or lower-casing.
		if ((lang != null) && !lang.trim().isEmpty()) {
			clientLanguage = lang;
		}

		String remoteAddr = req.getRemoteAddr();

		RM.register(clientName, clientLanguage);

		logger.debug("AnonymousLogin prepare for access ip = " + remoteAddr);
		String acceptedIp = RM.getString("AirportAccess", "AcceptedIPs");
		String username = RM.getString("AirportAccess",
				"AcceptedIPs.AnonymousUsernamn");
		String password = RM.getString("AirportAccess",
				"AcceptedIPs.AnonymousPassword");

		// The list must be non-null and neither credential may equal the empty string; otherwise
		// the request goes to "noAccess".
		if (acceptedIp == null || "".equals(username) || "".equals(password)) {
			logger.debug("AnonymousLogin AcceptedIPs is not defined");
			return mapping.findForward("noAccess");
		}

		// Checks getRemoteAddr, the numeric address, whereas the monitor in the other login
		// actions records getRemoteHost.
		if (!ipIsInList(remoteAddr, acceptedIp)) {
			logger.debug("AnonymousLogin AcceptedIPs has no access for remoteAddr "
							+ remoteAddr);
			return mapping.findForward("noAccess");
		}

		Monitor.createMonitor(Utilities.getClientName(servlet
				.getServletContext().getRealPath("")));

		WebMonitor wMonitor = Monitor.getWebMonitor();
		wMonitor
				.setActionName(Utilities.extractURIName(req.getRequestURI()));
		wMonitor.setClientName(clientName);
		
		wMonitor.setUserName(username);
		wMonitor.setUserIP(remoteAddr);
		wMonitor.setUserAgent(req.getHeader("User-Agent"));

		try {
			// The session is invalidated only after the address check passes, so refused callers
			// keep any session they had.
			req.getSession().invalidate();

			Engine engine = Engine.login(clientName, username,
					password, clientLanguage);

			HttpSession session = req.getSession();
			session.setAttribute("engine", engine);

			wMonitor.setSessionId(engine.getSessionId());

			String fileName = RM.getApplicationPath() + RM.SEPARATOR
					+ RM.getString("MenuSettings", "menu");
			Menu menu = MenuBuilder.createMenu(fileName);
			session.setAttribute("menu", menu);

			return mapping.findForward("success");
		} catch (IncorrectLoginException e) {
			e.printStackTrace();
			req.setAttribute("errorMsg", RM.getString("Exceptions", e
					.getCode()));
			return mapping.findForward("error");
		}

	}

	/**
	 * Splits the list on commas and trims each rule. A rule containing "/" is matched as an
	 * IPRange; any other rule must equal IPNumber's string form. The first match returns true. An
	 * exception while checking a rule is printed and that rule is skipped, so later rules are
	 * still tried. If the address itself cannot be turned into an IPNumber, every rule is skipped
	 * and the result is false.
	 */
	private boolean ipIsInList(String userIP, String ipList) {
		userIP = userIP.trim();
		logger.debug("AnonymousLogin Comparing IP to list of IPs (" + userIP
				+ " - " + ipList + ")");

		String[] rules = ipList.split(",");

		for (String rule : rules) {
			rule = rule.trim();
			logger.debug("AnonymousLogin check rule " + rule);

			try {

				IPNumber ipnumber = new IPNumber(userIP);
				if (rule.contains("/")) {
					IPRange ipRule = new IPRange(rule);

					if (ipRule.isNumberInRange(ipnumber)) {
						logger.debug("AnonymousLogin ipIsInList() :: IP matched range = "
										+ rule);
						return true;
					} else {
						logger.debug("AnonymousLogin ipIsInList() :: IP did not match range = "
										+ rule);
					}

				} else {
					if (ipnumber.toString().equals(rule)) {
						logger.debug("AnonymousLogin ipIsInList() :: IP matched ip = "
								+ rule);
						return true;
					} else {
						logger.debug("AnonymousLogin ipIsInList() :: IP did not match ip = "
								+ rule);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return false;
	}
}
