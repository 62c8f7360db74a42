/*
 * Specialises SkipChangePassword so that it continues to the "success" forward.
 */
package se.c2.web.login.actions;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class BESkipChangePassword extends SkipChangePassword {
	protected ActionForward getActionForward(ActionMapping mapping) {
		return mapping.findForward("success");
	}
}
