/*
 * Prepares the page that lists every distribution list. It fetches all lists through the
 * distribution list manager and hands them to the view as an Enumeration, together with the
 * header, image, task and operation attributes. It reuses the edit page's pageName and header
 * image, while headerInfo, operation and task use "listDistributionList". It neither reads nor
 * sets the "return" session attribute.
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

public class ListDistributionLists extends EngineAction
{
	@Inject
	private Images image;

	@Override
	public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException
	{
		String onLoad = "top.browserController.updateImage('" + image.getImage("editDistributionList" + ".headerImg") + "');";

		// pageName and the image key use "editDistributionList", not "listDistributionList" like
		// the other attributes set here.
		request.setAttribute("pageName", "editDistributionList");
		request.setAttribute("frameName", "page");
		request.setAttribute("onLoad", onLoad);
		request.setAttribute("headerInfo", RM.getString("Information", "listDistributionList" + ".Information"));
		request.setAttribute("operation", "listDistributionList");
		request.setAttribute("task", "listDistributionList");

		DistributionListCollection distributionListCollection = AirportContext.context().getDistributionListManager().getDistributionLists();
		// The Enumeration allows one pass over the lists.
		Enumeration distributionLists = distributionListCollection.elements();
		request.setAttribute("distributionLists", distributionLists);

		return mapping.findForward("success");
	}

}
