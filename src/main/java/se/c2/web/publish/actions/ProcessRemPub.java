/*
 * Removes the publications chosen on the list page and refreshes the list. After the remPub.do
 * right check, all request parameters are handed to the facade, which decides from them what to
 * remove. The remaining publications are then reloaded, sorted by LinkValue, into the "pubCol"
 * session entry that ListPublication also fills. A PublicationException sends the user to the
 * error forward with a message chosen by its code.
 */
package se.c2.web.publish.actions;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.business.entity.user.Session;
import se.c2.business.publication.PublicationCollection;
import se.c2.business.publication.PublicationFacade;
import se.c2.business.util.RequestParametersConvertor;
import se.c2.exceptions.publication.PublicationException;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;
import se.c2.web.util.WebRightsMap;

public class ProcessRemPub extends EngineAction {

  @Override
  public ActionForward process(final ActionMapping mapping,
                               final ActionForm form,
                               final HttpServletRequest request,
                               final HttpServletResponse response)
      throws ServletException, IOException {

    if (!WebRightsMap.hasRightTo("remPub.do")) {
      return mapping.findForward("noAccess");
    }

    String criteria = "publicationId";

    try {
      final Session session = Session.getSession();
      final HttpSession httpSession = request.getSession();
      final PublicationFacade publicationFacade =
          new PublicationFacade(session);
      // A missing or empty LinkValue falls back to sorting by "publicationId", whereas
      // ListPublication falls back to "beginDate".
      criteria = request.getParameter("LinkValue");
      if (criteria == null || criteria.isEmpty()) {
        criteria = "publicationId";
      }
      final Map<String, String[]> params =
          RequestParametersConvertor.loadAllParameters(request);
      publicationFacade.removePublications(params);
      // The list is read after the removal call, so the session collection reflects the state
      // after removal.
      final PublicationCollection pc =
          publicationFacade.getAllPublications(criteria);
      httpSession.setAttribute("pubCol", pc);

    } catch (final PublicationException pe) {
      request.setAttribute("errorMsg",
                           RM.getString("Exceptions", pe.getCode()));
      return mapping.findForward("error");
    }

    // The removal notice is set only when no PublicationException occurred.
    request.setAttribute("notify",
                         RM.getString("Distribution", "NotifyRemPub"));
    return mapping.findForward("success");
  }

}
