/*
 * Specialises ChangeLogin so that it goes to the "success" forward and builds the session menu
 * from the file named under "MenuSettings" in the application path.
 */
package se.c2.web.login.actions;

import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.menu.Menu;
import se.c2.menu.MenuBuilder;
import se.c2.menu.MenuException;
import se.c2.util.resources.RM;

public class BEChangeLogin extends ChangeLogin {
	protected ActionForward getActionForward(ActionMapping mapping) {
		return mapping.findForward("success");
	}
	
	
	/**
	 * RM must already be registered, since the file name comes from RM lookups.
	 */
	protected void createMenu(HttpSession httpSession) throws MenuException {
		String fileName = RM.getApplicationPath() + RM.SEPARATOR + RM.getString("MenuSettings", "menu");
		Menu menu = MenuBuilder.createMenu(fileName);
		httpSession.setAttribute("menu", menu);
	}
}
