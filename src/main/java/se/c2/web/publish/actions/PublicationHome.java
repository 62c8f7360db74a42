/*
 * Opens the publication home page. It clears the "contextId", "pub" and "assets" session entries
 * left by earlier publication work. It then stores the home page labels for the current language
 * under "props", the same session key ListPublication fills with its edit-list labels.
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

import se.c2.AirportContext;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;

public class PublicationHome extends EngineAction {

  /*
   * file that contain interface properties
   */
  public static final String GUI_PUBLICATION_PROPERTIES_FILE =
      "GUI_Publish";

  @Override
  public ActionForward process(final ActionMapping mapping,
                               final ActionForm form,
                               final HttpServletRequest request,
                               final HttpServletResponse response)
                                   throws ServletException, IOException {
    final HttpSession httpSession = request.getSession();
    httpSession.removeAttribute("contextId");
    // Once "pub" is removed, actions that read it from the session, such as ProcessPubCreation and
    // PublAssetListNavigation, need a new publication set up first.
    httpSession.removeAttribute("pub");
    httpSession.removeAttribute("assets");
    final Map<String, String> props = AirportContext.context()
        .getPropertyManager().getProperties(RM.getLanguage(),
                                            "Distribution.Home");
    httpSession.setAttribute("props", props);

    return mapping.findForward("success");
  }

}
