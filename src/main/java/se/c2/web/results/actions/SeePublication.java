/*
 * Struts action that shows the publication linked to the current user as a navigable asset list.
 * It loads the publication through PublicationFacade, then reuses the NavigationData stored in the
 * session under "SeePublication" plus the publication id, or builds one from the active asset
 * count. Both are handed to the inherited createNavigation and handleNavigation. It also stores
 * the navigation filter value and return path in the session, and sets the request attributes that
 * the view and task list read. A FatalPublicationException forwards to "fatalError" with its
 * code's message; otherwise the action forwards to "success".
 */
package se.c2.web.results.actions;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.business.entity.user.Session;
import se.c2.business.entity.user.User;
import se.c2.business.publication.Publication;
import se.c2.business.publication.PublicationFacade;
import se.c2.exceptions.publication.FatalPublicationException;
import se.c2.util.resources.RM;
import se.c2.web.actions.NavigableAction;
import se.c2.web.infoComponents.TasksListUtil;
import se.c2.web.preview.actions.NavigationContext;
import se.c2.web.results.util.NavigationData;
import se.c2.web.results.util.NavigationMode;

public class SeePublication extends NavigableAction {

  public static final String GRID_MODE = "Grid";

  public static final String LIST_MODE = "List";

  public static final String SIZE_SMALL_MODE = "sizeSmallMode";

  public static final String SIZE_LARGE_MODE = "sizeLargeMode";

  private static final Logger logger = LoggerFactory.getLogger(SeePublication.class.getName());

  public ActionForward process(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {

    HttpSession httpSession = request.getSession();

    try {
      Session session = engine.getSession();
      User user = session.getUser();
      Integer publicationId = user.getPublicationId();

      // Initialization of navigation
      PublicationFacade publicationFacade = new PublicationFacade(session);
      Publication publication = publicationFacade.getPublication(publicationId);

      // retrieve the navigation from the session, if it is an attribute
      NavigationData navigation =
          (NavigationData) httpSession.getAttribute("SeePublication"
              + publication.getPublicationId() + "Navigation");
      // if the navigation is null, create the navigation data
      if (navigation == null) {
        // A new navigation is sized by the publication's active asset count, then given the page's
        // default display mode and that mode's page size. An existing navigation is reused as
        // stored.
        navigation = new NavigationData(publication.getTotalActiveAssets());
        // get the default SeePublication display mode
        navigation.setDisplayMode(NavigationMode.getPageMode("SeePublication"));
        // change the number of rows and columns
        navigation.changeView(navigation.getPageSize("SeePublication"));
      }
      NavigationContext navigationContext =
          createNavigation("SeePublication", publication, navigation);
      navigationContext.setSessionAttributes(request);

      // The filter value is stored under the key that the NavigationContext supplies. For example,
      // publication 42 stores "42.navigationFilter.0".
      httpSession.setAttribute(navigationContext.getNavigationFilterKey(),
          getNavigationFilter(publicationId));

      handleNavigation(request, publication);

      request.setAttribute("listName", "searchResult");

      httpSession.setAttribute("return", "seePublication.do");
      request.setAttribute("navigation", navigation);
      request.setAttribute("task", "SeePublication");

      request.setAttribute("taskHeader", TasksListUtil.getTaskHeader("SeePublication"));
      request.setAttribute("tasks", TasksListUtil.getTasks("SeePublication", engine));

    } catch (FatalPublicationException fpe) {
      // The exception's code selects the message in the "Exceptions" resources.
      request.setAttribute("errorMsg", RM.getString("Exceptions", fpe.getCode()));
      return mapping.findForward("fatalError");
    }

    return mapping.findForward("success");
  }

  /**
   * The last segment is always "0" here, so a reader that takes the text after the last dot gets
   * "0".
   */
  private static String getNavigationFilter(Integer publicationId) {
    return publicationId + ".navigationFilter." + String.valueOf(0);
  }

}
