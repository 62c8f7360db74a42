/*
 * Prepares the page for removing a distribution list. It loads every list through the manager and
 * exposes them as an Enumeration, along with the return target from the session. Page, header,
 * task and operation attributes are all keyed by "removeDistributionList". No list is removed
 * here; this action only supplies the lists to choose from.
 */
package se.c2.airport.bong.actions.distributionLists;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.AirportContext;
import se.c2.business.entity.distributionlists.DistributionListCollection;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;
import se.c2.web.beans.Images;
import se.c2.web.util.ServletManager;

public class RemoveDistributionList extends EngineAction
{
	@Inject
	private Images image;

	@Override
	public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException
	{
		ServletManager.cacheDisabled(request, response);
		String pageName = "removeDistributionList";

		// Reads "return" without keeping the session object. The value is null if no earlier
		// action stored it.
		String resultAction = (String) request.getSession().getAttribute("return");
		String frameName = "page";
		// The image key becomes "removeDistributionList.headerImg".
		String onLoad = "top.browserController.updateImage('" + image.getImage(pageName + ".headerImg") + "');";

		request.setAttribute("pageName", pageName);
		request.setAttribute("frameName", frameName);
		request.setAttribute("onLoad", onLoad);
		request.setAttribute("headerInfo", RM.getString("Information", "removeDistributionList" + ".Information"));
		request.setAttribute("operation", "removeDistributionList");
		request.setAttribute("task", "removeDistributionList");

		DistributionListCollection distributionListCollection = AirportContext.context().getDistributionListManager().getDistributionLists();
		// The Enumeration is single-pass, so the page can iterate the lists only once.
		Enumeration distributionLists = distributionListCollection.elements();
		request.setAttribute("distributionLists", distributionLists);
		request.setAttribute("resultAction", resultAction);
		return mapping.findForward("success");
	}

}
