package se.c2.airport.bong.actions;

import com.google.common.base.Strings;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.business.hierarchy.HierarchyException;
import se.c2.business.selection.Selection;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;

/** 
 * This class is used for handling the EmptyTrash feature.
 * The class is merely calling the TrashManager class with the appropriate
 * parameters.
 *
 */
public class EmptyTrash extends EngineAction {
	/**
	 * Process the specified HTTP request, and create the corresponding HTTP
	 * response (or forward to another web component that will create it).
	 * Return an <code>ActionForward</code> instance describing where and how
	 * control should be forwarded, or <code>null</code> if the response has
	 * already been completed.
	 *
	 * @param mapping The ActionMapping used to select this instance
	 * @param form The ActionForm
	 * @param request The HTTP request we are processing
	 * @param response The HTTP response we are creating
	 * @return An ActionForward object or null
	 * @throws IOException if an input/output error occurs
	 * @throws ServletException if a servlet exception occurs
	 *
	 */
	@Override
	public ActionForward process(@SuppressWarnings("unused") ActionMapping mapping,
								 @SuppressWarnings("unused") ActionForm form,
								 HttpServletRequest request,
			             	     @SuppressWarnings("unused") HttpServletResponse response)
		throws ServletException, IOException {
		String doEmpty = Strings.nullToEmpty(request.getParameter("doEmpty"));
		if (doEmpty.equals("true")) {
			try {
				TrashManager tm = new TrashManager();
				boolean result = tm.emptyTrash(engine.getUserName());
				request.setAttribute("deleteChilden", result);
				Selection selection = engine.getActiveSelection();
				selection.clearAssets();
				return mapping.findForward("successConfirm");
			} catch (HierarchyException ex) {
				 request.setAttribute("errorMsg", RM.getString("Exceptions", ex.getCode()));
				 return mapping.findForward("error");
			}
			
		}
		return mapping.findForward("success");
	}
}
