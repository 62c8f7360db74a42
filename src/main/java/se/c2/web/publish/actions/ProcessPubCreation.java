/*
 * Saves and queues the publication being built in the HTTP session. It takes "pub" from the
 * session, fills it from the submitted PublicationForm in "publish" mode, and saves it. It records
 * the publication as anonymous when flagged, creates its zip file under the "InQueue" state, and
 * writes it back to the session. An earlier step, such as NewPublication.setAttributes or
 * PublAssetListNavigation, must have stored "pub" for this to work.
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

import se.c2.business.publication.Publication;
import se.c2.business.publication.PublicationFacade;
import se.c2.data.access.StatementBundle;
import se.c2.data.implementation.PersistenceBroker;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;
import se.c2.web.publish.forms.PublicationForm;
import se.c2.web.util.WebRightsMap;

public class ProcessPubCreation extends EngineAction {

  private static final Logger logger = LoggerFactory
      .getLogger(ProcessPubCreation.class.getName());

  @Override
  public ActionForward process(final ActionMapping mapping,
                               final ActionForm form,
                               final HttpServletRequest request,
                               final HttpServletResponse response)
      throws ServletException, IOException {
    if (!WebRightsMap.hasRightTo("processPubCreation.do")) {
      return mapping.findForward("noAccess");
    }

    final PublicationFacade pf = new PublicationFacade(engine.getSession());
    final PublicationForm publicationForm =
        (PublicationForm) form;
    final Publication publication =
        (Publication) request.getSession().getAttribute("pub");

    // Parameters are loaded before saving, so the stored record holds the form's values. The last
    // argument is true here, while PublAssetListNavigation passes false for the same "publish"
    // mode.
    pf.loadPublicationParameters(publication, "publish",
                                 publicationForm, request, true);
    pf.savePublication(publication);

    if (publication.isAnonymous()) {

      // The anonymous record is written after savePublication, using the id the publication
      // carries at that point.
      publication
          .saveAnonymousPublication(publication.getPublicationId());
    }
    // The zip is requested only after the save and the anonymous step have run.
    pf.createZipFile(publication, "InQueue");
    request.getSession().setAttribute("pub", publication);

    request.setAttribute("return", "publicationHome.do");
    request.setAttribute("notify",
                         RM.getString("Distribution", "NotifyNewPub"));
    return mapping.findForward("success");
  }


  /**
   * modifie l'item 'login' associé à l'id de la publication.
   *
   * @param login login que possede le client.
   * @param publicationId id de la publication pour filtrage du update
   */
  public void updateAnonymousPublication(final String login,
                                         final int publicationId) {

    // The two placeholders are bound in the order the values are added, login first and
    // publicationId second, so the addValue calls must keep that order.
    final StatementBundle query = new StatementBundle(
        "UPDATE Publication SET login=? " + "WHERE publicationId=?;");
    query.addValue(login);
    query.addValue(publicationId);
    // A new broker is created on each call rather than taken from AirportContext, as EditPub does.
    final PersistenceBroker broker = new PersistenceBroker();
    broker.executeQuery(query);
  }

}
