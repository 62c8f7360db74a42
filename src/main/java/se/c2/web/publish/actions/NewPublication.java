/*
 * Starts a new publication from the user's current selection and shows it as a paged asset list.
 * The facade creates the publication. When one comes back, a list-mode navigation context is
 * stored in the session and setAttributes fills the request and session for the view. EditPub also
 * calls setAttributes. The "pub" session entry it writes is what ProcessPubCreation and
 * PublAssetListNavigation read back on later requests.
 */
package se.c2.web.publish.actions;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.entity.user.Session;
import se.c2.business.publication.Publication;
import se.c2.business.publication.PublicationFacade;
import se.c2.business.util.BusinessConstants;
import se.c2.exceptions.publication.PublicationException;
import se.c2.web.actions.NavigableAction;
import se.c2.web.preview.actions.NavigationContext;
import se.c2.web.results.util.NavigationData;
import se.c2.web.results.util.NavigationMode;
import se.c2.web.util.DateFormat;
import se.c2.web.util.DateUtils;
import se.c2.web.util.WebRightsMap;

public class NewPublication extends NavigableAction {

  private static final Logger logger =
      LoggerFactory.getLogger(NewPublication.class);

  @Override
  public ActionForward process(final ActionMapping mapping,
                               final ActionForm form,
                               final HttpServletRequest request,
                               final HttpServletResponse response)
                                   throws ServletException, IOException {

    // Users without the right keyed by newPub.do get the noAccess forward before anything is
    // created.
    if (!WebRightsMap.hasRightTo("newPub.do")) {
      return mapping.findForward("noAccess");
    }

    try {
      final Publication publication = createPublication();
      // When the facade returns null, no navigation context or view attributes are set, yet
      // handleNavigation still runs with the null publication.
      if (publication != null) {
        final NavigationData navigationData = new NavigationData(
            BusinessConstants.DEFAULT_ASSETS_PER_PAGE,
            publication.getSize(), NavigationMode.LIST_MODE);
        final NavigationContext navigationContext =
            createNavigation("Publication", publication, navigationData);
        navigationContext.setSessionAttributes(request);
        setAttributes(request, publication,
                      BusinessConstants.DEFAULT_ASSETS_PER_PAGE);
      }
      handleNavigation(request, publication);
    } catch (PublicationException pe) {
      logger.debug("No assets selected", pe);
      request.setAttribute("errorMsg", "No assets selected.");
    }
    return mapping.findForward("success");
  }

  /**
   * Fills the view's request attributes and the "pub" and "forward" session entries from the given
   * publication. It shows the first page, holding at most numberXPage assets.
   */
  public static void setAttributes(final HttpServletRequest request,
                                   final Publication publication,
                                   final int numberXPage) {
    request.setAttribute("listName", "searchResult");

    // Both dates use the same YMD_ALT pattern, so start and end appear in one format.
    request.setAttribute("startDate",
                         DateUtils.formatDate(publication.getDateBeginDate(),
                                              DateFormat.YMD_ALT));
    request.setAttribute("endDate",
                         DateUtils.formatDate(publication.getDateEndDate(),
                                              DateFormat.YMD_ALT));
    request.setAttribute("distributionLists",
                         AirportContext.context()
                         .getDistributionListManager()
                         .getDistributionLists());
    request.setAttribute("navigationHandler",
                         "publAssetListNavigation.do");

    request.getSession().setAttribute("forward", "result");
    // The end index is capped by the publication size. With numberXPage 20 and a size of 7 this
    // asks for assets 1 to 7; with a size of 50 it asks for assets 1 to 20.
    request.setAttribute("assets",
                         publication.getAssets(1, Math
                             .min(numberXPage, publication.getSize())));
    request.setAttribute("pub", publication);
    // The same object goes into the request for this page and into the session for the later
    // requests that edit, page or save it.
    request.getSession().setAttribute("pub", publication);
  }

  /**
   * Builds a facade on the current user session and lets it create the publication. The caller
   * checks the result for null.
   */
  private Publication createPublication() {
    final PublicationFacade pf =
        new PublicationFacade(Session.getSession());
    return pf.createPublication();
  }

}
