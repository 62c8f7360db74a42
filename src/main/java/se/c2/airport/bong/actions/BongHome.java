/*
 * Gives each HTTP session a home page on the client's home entry: it is fetched once from the home
 * page manager, tagged with the logged-in user's name and kept on the session.
 */
package se.c2.airport.bong.actions;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import se.c2.AirportContext;
import se.c2.business.homepage.HomePage;
import se.c2.web.actions.Home;

/**
 * Entry point for the BONG client.
 */
public class BongHome extends Home
{

	/**
	 * Add homepage handling to BONG.
	 */
	@Override
	protected void handleClientSpecificSetup(HttpServletRequest request)
            {
                HttpSession session = request.getSession();
		// The null check means only the first visit in a session asks the manager; later visits
		// reuse the stored page.
		if(session.getAttribute("homepage") == null)
		{

                    HomePage homePage = AirportContext.context().getHomePageManager().getHomePage();
	            homePage.setLogin(engine.getUserName());
	            session.setAttribute("homepage", homePage);

		}

	}

}
