/*
 * Prepares an empty form for creating a distribution list. It disables caching for the response,
 * reads the return target from the session and gives the view the full recipient list from
 * BongRecipients to choose members from. Unlike the edit action, no existing list or members are
 * loaded.
 */
package se.c2.airport.bong.actions.distributionLists;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.airport.bong.entity.BongRecipients;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;
import se.c2.web.beans.Images;
import se.c2.web.util.ServletManager;

public class NewDistributionList extends EngineAction
{
	@Inject
	private Images image;

	@Override
	public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException
	{
		// Runs before any attribute is set; the edit action does not make this call.
		ServletManager.cacheDisabled(request, response);
		String pageName = "newDistributionList";
		HttpSession session = request.getSession();
		String resultAction = (String) session.getAttribute("return");
		String frameName = "page";
		// The image key comes from pageName, giving "newDistributionList.headerImg".
		String onLoad = "top.browserController.updateImage('" + image.getImage(pageName + ".headerImg") + "');";

		request.setAttribute("pageName", pageName);
		request.setAttribute("frameName", frameName);
		request.setAttribute("onLoad", onLoad);
		request.setAttribute("headerInfo", RM.getString("distributionList", "HeaderInfoNew"));

		BongRecipients rec = new BongRecipients("distributionList");
		Enumeration recList = rec.getRecipients();
		request.setAttribute("recList", recList);
		// Null if no earlier action put "return" into the session.
		request.setAttribute("resultAction", resultAction);

		return mapping.findForward("success");
	}

}
