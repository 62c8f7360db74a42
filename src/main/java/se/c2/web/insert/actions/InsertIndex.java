/*
 * Stores the request's parameters under the engine session id and shows the success view; any
 * exception is printed and sends the user to fatalError instead.
 */
package se.c2.web.insert.actions;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.business.util.RequestParametersConvertor;
import se.c2.util.collectionsmanager.TemporaryRequestKeeper;
import se.c2.web.actions.EngineAction;

public class InsertIndex extends EngineAction {

	@Override
	public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		try {

			String sessionId = engine.getSessionId();

			Map<String, String[]> currentParameters = RequestParametersConvertor.loadAllParameters(request);

			// A request with no parameters stores nothing, so keep is called only when there is
			// something to keep.
			if (!currentParameters.isEmpty()) {
				TemporaryRequestKeeper.keep(sessionId, currentParameters);
			}

			return mapping.findForward("success");

		} catch (Exception e) {
			e.printStackTrace();
			return mapping.findForward("fatalError");
		}
	}

}
