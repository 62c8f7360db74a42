/*
 * Ends the current publication flow by dropping the "pub" session entry, then forwards to success.
 * NewPublication, ProcessPubCreation and PublAssetListNavigation keep that entry. Actions that
 * later read "pub" from the session need it set again first.
 */
package se.c2.web.publish.actions;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.web.actions.EngineAction;

public class PubNotifications extends EngineAction {

  @Override
  public ActionForward process(final ActionMapping mapping,
                               final ActionForm form,
                               final HttpServletRequest request,
                               final HttpServletResponse response)
      throws ServletException, IOException {
    final HttpSession httpSession = request.getSession();
    httpSession.removeAttribute("pub");
    return mapping.findForward("success");
  }

}
