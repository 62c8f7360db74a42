/*
 * Sets up the distribution list start page and stores "homeDistributionList.do" in the session
 * under "return". The new, edit and remove actions read that value back as "resultAction" so their
 * pages can lead back here. No list data is loaded; only page, header, task and operation
 * attributes are set.
 */
package se.c2.airport.bong.actions.distributionLists;

import com.google.inject.Inject;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;
import se.c2.web.beans.Images;

public class HomeDistributionList extends EngineAction
{
	@Inject
	private Images image;

	@Override
	public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException
	{
		// A session attribute outlives this request, so later actions see this value until
		// something overwrites it.
		request.getSession().setAttribute("return", "homeDistributionList.do");
		String onLoad = "top.browserController.updateImage('" + image.getImage("homeDistributionList" + ".headerImg") + "');";

		request.setAttribute("pageName", "homeDistributionList");
		request.setAttribute("frameName", "page");
		request.setAttribute("onLoad", onLoad);
		request.setAttribute("task", "homeDistributionList");
		request.setAttribute("operation", "homeDistributionList");
		// The header text is looked up in the "Information" bundle under the page name plus
		// ".Information".
		request.setAttribute("headerInfo", RM.getString("Information", "homeDistributionList" + ".Information"));

		return mapping.findForward("success");
	}

}
