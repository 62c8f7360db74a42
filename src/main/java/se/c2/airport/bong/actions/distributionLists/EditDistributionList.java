/*
 * Builds the request attributes for the distribution list edit page, then forwards to "success".
 * It reads the return target that an earlier action, such as the distribution list home page,
 * stored in the session under "return". It loads the list and its current members by the "id"
 * request parameter through the distribution list manager. It also exposes every available
 * recipient from BongRecipients so the page can show them alongside the members.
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

import se.c2.AirportContext;
import se.c2.airport.bong.entity.BongRecipients;
import se.c2.business.entity.distributionlists.DistributionList;
import se.c2.business.entity.distributionlists.DistributionListMemberCollection;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;
import se.c2.web.beans.Images;

public class EditDistributionList extends EngineAction
{
	@Inject
	private Images image;

	/**
	 * Prepares the edit page for a distribution list.
	 */
	@Override
	public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException
	{
		HttpSession session = request.getSession();
		// Null when no earlier action has stored "return" in this session; it is passed on to the
		// page unchanged.
		String resultAction = (String) session.getAttribute("return");
		// A JavaScript call the page runs on load: it calls updateImage on the top window's
		// browserController with the header image configured under
		// "editDistributionList.headerImg".
		String onLoad = "top.browserController.updateImage('" + image.getImage("editDistributionList" + ".headerImg") + "');";
		String listId = "";

		// Not checked; a missing "id" parameter passes null to both manager lookups below.
		listId = request.getParameter("id");

		request.setAttribute("pageName", "editDistributionList");
		request.setAttribute("frameName", "page");
		request.setAttribute("onLoad", onLoad);
		request.setAttribute("headerInfo", RM.getString("distributionList", "HeaderInfoEdit"));

		BongRecipients rec = new BongRecipients("distributionList");
		Enumeration recList = rec.getRecipients();

		DistributionListMemberCollection dmc = AirportContext.context().getDistributionListManager().getDistributionMembers(listId);
		// An Enumeration can be walked only once, so the page gets a single pass over the members.
		Enumeration memberList = dmc.elements();

		DistributionList list = AirportContext.context().getDistributionListManager().getList(listId);

		request.setAttribute("list", list);
		request.setAttribute("recList", recList);
		request.setAttribute("memberList", memberList);
		request.setAttribute("resultAction", resultAction);

		return mapping.findForward("success");
	}
}
