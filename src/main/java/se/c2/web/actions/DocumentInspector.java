/*
 * Checks that the assetId request parameter is one or more ASCII digits and forwards to an
 * inspector path built from it; any other value gets a 400 error response instead.
 */
package se.c2.web.actions;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DocumentInspector extends EngineAction {
	@Override
	public ActionForward process(
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response)
					throws IOException, ServletException {
		String assetId = request.getParameter("assetId");
		// matches() tests the whole string, so "12a", "" and "-5" are all rejected, as is a
		// missing parameter.
		if (assetId == null || !assetId.matches("\\d+")) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			// A null forward tells Struts the response has already been handled by sendError.
			return null;
		}
		
		// Forward to the document inspector path of this web application.
		String url = "/DocumentInspectorControl/" + assetId + "/3_" + assetId;
		// For example, assetId=42 gives the path "/DocumentInspectorControl/42/3_42".
		return new ActionForward(url);
	}

}
