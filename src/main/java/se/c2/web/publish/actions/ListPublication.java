/*
 * Lists publications for the edit page. It stores the page labels, the list's fields and colors,
 * and a publication collection in the HTTP session. The collection holds either every publication
 * or only those for the user's base role, sorted by the LinkValue criterion. An empty result still
 * forwards to success but carries an error message. A FatalPublicationException ends on the
 * fatalError forward with a localized message chosen by its code.
 */
package se.c2.web.publish.actions;

import com.google.common.base.Strings;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.AirportContext;
import se.c2.business.publication.PublicationCollection;
import se.c2.business.publication.PublicationFacade;
import se.c2.exceptions.publication.FatalPublicationException;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;
import se.c2.web.publish.list.PublicationList;

public class ListPublication extends EngineAction {

  @Override
  public ActionForward process(final ActionMapping mapping,
                               final ActionForm form,
                               final HttpServletRequest request,
                               final HttpServletResponse response)
      throws ServletException, IOException {
    final HttpSession httpSession = request.getSession();
    final String actionName =
        Strings.nullToEmpty(request.getParameter("actionName"));
    try {
      // The list definition is stored before the lookup, so the fields and colors are already in
      // the session if the lookup throws or comes back empty.
      final PublicationList list = new PublicationList(
          13, "EditList", httpSession);
      httpSession.setAttribute("props",
                                   getPageProperties());
      httpSession.setAttribute("pubList", list.getFields());
      httpSession.setAttribute("colors", list.getColors());
      final PublicationCollection pc =
          getSortedPublicationCollection(actionName,
              new PublicationFacade(engine.getSession()),
              getCriteria(request));
      httpSession.setAttribute("pubCol", pc);

      // An empty collection is not an error path: the message is set on the request and the
      // success forward is still returned.
      if (pc.isEmpty()) {
        final String errorMsg = RM.getString("Distribution", "PubEmptyList");
        request.setAttribute("errorMsg", errorMsg);
      }
    } catch (final FatalPublicationException pe) {
      request.setAttribute("errorMsg",
                           RM.getString("Exceptions", pe.getCode()));
      return mapping.findForward("fatalError");
    }
    return mapping.findForward("success");
  }

  /**
   * Returns the sort criterion from LinkValue, falling back to "beginDate" when the parameter is
   * missing or empty.
   */
  private String getCriteria(final HttpServletRequest request) {
    String criteria =
        Strings.nullToEmpty(request.getParameter("LinkValue"));
    if (criteria.isEmpty()) {
      criteria = "beginDate";
    }
    return criteria;
  }

  /**
   * Loads the labels for the current language under the "Distribution.EditList" key. The result
   * goes into the same "props" session key that PublicationHome fills with its own labels.
   */
  private Map<String, String> getPageProperties() {
    return AirportContext.context().getPropertyManager()
        .getProperties(RM.getLanguage(), "Distribution.EditList");
  }

  private PublicationCollection getSortedPublicationCollection(
      final String actionName,
      final PublicationFacade publicationFacade,
      final String criteria) throws FatalPublicationException {
    // Only the exact, case-sensitive action name "byRole" filters by role. Any other value,
    // including an empty one, lists every publication.
    return actionName.equals("byRole")
        ? getSortedPublicationsByrole(publicationFacade, criteria)
        : publicationFacade.getAllPublications(criteria);
  }

  private PublicationCollection getSortedPublicationsByrole(
      final PublicationFacade publicationFacade, final String criteria)
      throws FatalPublicationException {
    // The role is cut at its first underscore, so "editor_north_2" becomes "editor". A role with
    // no underscore is used whole.
    String actualRole = engine.getRole();
    if (actualRole.indexOf('_') != -1) {
      actualRole = actualRole.substring(0, actualRole.indexOf('_'));
    }
    return publicationFacade.getAllPublicationsByRole(criteria, actualRole);
  }
}
