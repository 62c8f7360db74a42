/*
 * Starts a MoveThread for the current request in the background and returns the success forward at
 * once, without waiting for it.
 */
package se.c2.web.insert.actions;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;
import se.c2.web.uploadselection.uploadcontrol.MoveThread;

public class ProcessCantInsert extends EngineAction {

	@Override
	public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		MoveThread mt = new MoveThread();
		mt.setServletRequest(request);
		// Registration comes before start, so the thread is registered before any of its work
		// begins.
		RM.register(mt);
		mt.start();

		return mapping.findForward("success");
	}

}
