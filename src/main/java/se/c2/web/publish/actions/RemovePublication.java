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

import se.c2.AirportContext;
import se.c2.business.entity.user.Session;
import se.c2.business.publication.PublicationCollection;
import se.c2.business.publication.PublicationFacade;
import se.c2.exceptions.publication.FatalPublicationException;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;
import se.c2.web.publish.list.PublicationList;
import se.c2.web.util.WebRightsMap;

/**
 * This class prepares the list of publications that can be removed.
 * It stores the publication collection and the list settings in the session.
 * 
 */
public class RemovePublication extends EngineAction {
	/**
	 * When executing:
	 * updates the publications list in the session
	 */
	public ActionForward process(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)  throws ServletException, IOException {

		// Access is checked before anything is written, so a denied request leaves any earlier
		// "props", "pubList", "colors" and "pubCol" session attributes as they were.
		if (!WebRightsMap.hasRightTo("remPub.do")) {
			return mapping.findForward("noAccess");
		}
		String actionName = request.getParameter("actionName");

		// Try to obtain the Publication Collection
		try {
            HttpSession httpSession;
            String sortCriteria;
            PublicationFacade publicationFacade;
            Session session;

            // get http session
			httpSession= request.getSession();
			
			session = engine.getSession();
			
			// get properties
			Map<String, String> props = AirportContext.context().getPropertyManager().getProperties(RM.getLanguage(), "Distribution.Remove");
			
			httpSession.setAttribute("props", props);
			
			// get all the Data from PublicationFacade
			publicationFacade = new PublicationFacade(session);
			boolean[] fields;
			// static data for build the Frame which will contain the table and
			// its content
			sortCriteria = request.getParameter("LinkValue");

			// creation of the publication list object
			PublicationList list = new PublicationList(PublicationList.NUMBER_OF_FIELDS_AVAILABLE, "RemoveList", httpSession);
			// store in the Context as a session attribute a boolean array with the feature/field-selection
			fields = list.getFields();
			// The array stored here is the list's own flag array, one slot per column index, with
			// true for each column named in the "RemoveListColumns" resource.
			httpSession.setAttribute("pubList", fields);		
			httpSession.setAttribute("colors", list.getColors());

			PublicationCollection pc;
			// A missing or empty "LinkValue" both fall back to sorting by "publicationId".
			if (sortCriteria == null || sortCriteria.isEmpty()) {
				// Default Sorting
				sortCriteria = "publicationId";
			}
			
            // Only the exact value "byRole" narrows the list to the current role; any other or
            // absent value lists all publications.
            if ((actionName != null) && actionName.equals("byRole")) {
                String actualRole = engine.getRole();

                // only the part of the role before the first underscore is used
                if (actualRole.indexOf('_') != -1) {
                    // For example, role "editor_north" becomes "editor"; a role with no underscore
                    // is passed unchanged.
                    actualRole = actualRole.substring(0, actualRole.indexOf('_'));
                }

                pc = publicationFacade.getAllPublicationsByRole(sortCriteria, actualRole);
            } else {
                pc = publicationFacade.getAllPublications(sortCriteria);
            }
			
			// The collection is stored even when empty, so the page always finds "pubCol"; the
			// empty case only adds a message and still forwards to "success".
			httpSession.setAttribute("pubCol", pc);
			
			if (pc.isEmpty()) {
				String errorMsg = RM.getString("Distribution", "PubEmptyList");
				request.setAttribute("errorMsg", errorMsg);
			}

		} catch (FatalPublicationException pe) {
			// The message is looked up by the exception's code; session attributes set before the
			// failure are kept.
			request.setAttribute("errorMsg", RM.getString("Exceptions", pe.getCode()));
			return mapping.findForward("fatalError");
		}
		
		return mapping.findForward("success");
	}
}
