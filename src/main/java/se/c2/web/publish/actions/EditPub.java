/*
 * Shows an existing publication for editing as a paged asset list. The request gets the noAccess
 * forward unless the user holds the right keyed by remPub.do. When ActionName is "addAssets", the
 * active selection's assets are first added to the publication held by the navigation context, and
 * that publication is written through the broker. On every path the publication is then loaded
 * again by the PublicationId parameter and passed to NewPublication.setAttributes. It is then
 * wrapped in a new list-mode navigation context whose paging comes from the publication size.
 */
package se.c2.web.publish.actions;

import com.google.common.base.Strings;

import java.io.IOException;
import java.sql.SQLException;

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
import se.c2.web.actions.NavigableAction;
import se.c2.web.preview.actions.NavigationContext;
import se.c2.web.results.util.NavigationData;
import se.c2.web.results.util.NavigationMode;
import se.c2.web.util.WebRightsMap;

public class EditPub extends NavigableAction {

  private static final Logger logger =
      LoggerFactory.getLogger(EditPub.class);

  @Override
  public ActionForward process(final ActionMapping mapping,
                               final ActionForm form,
                               final HttpServletRequest request,
                               final HttpServletResponse response)
      throws ServletException, IOException {
    Publication publication = null;
    String publicationId = request.getParameter("PublicationId");
    if (!WebRightsMap.hasRightTo("remPub.do")) {
      return mapping.findForward("noAccess");
    }

    if ("addAssets".equals(
        Strings.nullToEmpty(request.getParameter("ActionName")))) {
      final NavigationContext navigationContext =
          new NavigationContext(request);
      publication =
          (Publication) navigationContext.getNavigableEntity(request);
      publication.addAssets(engine.getActiveSelection().getAssets());
      // The publication is put back into the navigation context before the broker write, so the
      // context holds the added assets even when that write fails.
      navigationContext.setNavigableEntity(request, publication);
      // A SQLException is logged and then ends on the error page, so the reload below is not reached.
      try {
        AirportContext.context().getBroker()
            .updateObject(publication.getAssetSetPublication(), null);
      } catch (SQLException ex) {
        logger.error(
            "Unable to add new assets to existing publication.", ex);
        return mapping.findForward(FATAL_ERROR);
      }
    }

    final PublicationFacade pf =
        new PublicationFacade(Session.getSession());
    // Integer.parseInt throws NumberFormatException when PublicationId is missing or not numeric,
    // so every request needs that parameter, including the "addAssets" path.
    publication = pf.getPublication(Integer.parseInt(publicationId));
    // This reads the lowercase "actionName" parameter, which is separate from "ActionName" above.
    // The assets added here only change the loaded object, and this method does not persist it.
    if (Strings.nullToEmpty(request.getParameter("actionName"))
        .equals("change publication")) {
      publication.addAssets(engine.getActiveSelection().getAssets());
    }
    NewPublication.setAttributes(request, publication,
                                 BusinessConstants.DEFAULT_ASSETS_PER_PAGE);

    // Navigation is built after setAttributes, so it pages over the reloaded publication,
    // including any assets just added to it.
    final NavigationData navigationData = new NavigationData(
          BusinessConstants.DEFAULT_ASSETS_PER_PAGE,
          publication.getSize(), NavigationMode.LIST_MODE);
    final NavigationContext navigationContext =
        createNavigation("Publication", publication, navigationData);
    navigationContext.setSessionAttributes(request);

    handleNavigation(request, publication);

    request.setAttribute("navigationHandler",
                         "publAssetListNavigation.do");
    return mapping.findForward("success");
  }

}
