package se.c2.airport.bong.actions;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.AirportContext;
import se.c2.business.homepage.HomePage;
import se.c2.web.actions.EngineAction;

/**
 * SaveHomePage updates the Home Page in the database.
 *
 */
public class SaveHomePage extends EngineAction
{
    @Override
    public ActionForward process(ActionMapping mapping, ActionForm form,HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException
    {
        HttpSession session = request.getSession();

        HomePage homePage = (HomePage) session.getAttribute("updatehomepage");

        if (homePage == null)
            return mapping.findForward("success");

        String header = request.getParameter("header");
        String infotext = request.getParameter("infotext");

        // Header & Info Text must not be null (may be empty string)

        if (header != null)
            homePage.setHeader(header);

        if (infotext != null)
            homePage.setInfoText(infotext);

        // Update the home page in the database
        AirportContext.context().getHomePageManager().updateHomePage(homePage);

        // Update the HomePage data in the session
        session.removeAttribute("homepageimage");
        session.removeAttribute("updatehomepage");
        session.setAttribute("homepage",homePage);

        return mapping.findForward("success");
    }
}
