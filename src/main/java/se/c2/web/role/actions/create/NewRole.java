package se.c2.web.role.actions.create;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.business.util.ServletFacade;
import se.c2.web.actions.EngineAction;

/**
 * This class helps in getting the languages available to display it to users
 *
 */
public class NewRole extends EngineAction {

	/**
	 * Only exposes the available languages to the page and forwards to success. No session state
	 * is touched.
	 */
	@Override
	public ActionForward process(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		// Getting list of language
		List<String> languages = ServletFacade.getLanguages();

		// Set list of language in request attribute languages
		request.setAttribute("languages",languages);

		return mapping.findForward("success");
	}
}
