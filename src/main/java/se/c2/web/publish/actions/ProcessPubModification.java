/*
 * Applies the edit form to the publication held by the navigation context. When OPERATION is
 * "removePublication", the publication is deleted. Otherwise ActionName chooses between saving
 * edits, adding the active selection's assets, or saving a copy; the page then gets a return link
 * and an edit notice. Before any change, the stored asset set is fetched by id so that updates can
 * tell whether the assets changed. If they did not, only a "started" modification notice is sent;
 * if they did, a new zip is queued under "InQueue_Update".
 */
package se.c2.web.publish.actions;

import com.google.common.base.Strings;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.business.entity.asset.Asset;
import se.c2.business.publication.Publication;
import se.c2.business.publication.PublicationFacade;
import se.c2.business.results.AssetSet;
import se.c2.exceptions.publication.FatalPublicationException;
import se.c2.exceptions.publication.PublicationException;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;
import se.c2.web.notifications.PublicationNotifications;
import se.c2.web.preview.actions.NavigationContext;
import se.c2.web.publish.forms.PublicationForm;
import se.c2.web.util.WebRightsMap;

public class ProcessPubModification extends EngineAction {

  @Override
  public ActionForward process(final ActionMapping mapping,
                               final ActionForm form,
                               final HttpServletRequest request,
                               final HttpServletResponse response)
      throws ServletException, IOException {

    // Access is keyed by the remPub.do right, the same key that EditPub and ProcessRemPub check.
    if (!WebRightsMap.hasRightTo("remPub.do")) {
      return mapping.findForward("noAccess");
    }

    final NavigationContext navigationMapping =
        new NavigationContext(request);
    // The publication comes from the navigation context, not from the "pub" session entry that
    // ProcessPubCreation uses.
    final Publication publication =
        (Publication) navigationMapping.getNavigableEntity(request);

    final PublicationFacade publicationFacade =
        new PublicationFacade(engine.getSession());
    final PublicationForm publicationForm = (PublicationForm) form;

    // This is set before branching, so every outcome, removal included, renders with the asset
    // list navigation handler.
    request.setAttribute("navigationHandler",
                         "publAssetListNavigation.do");
    final String actionName =
        Strings.nullToEmpty(request.getParameter("ActionName"));
    final String operation =
        Strings.nullToEmpty(request.getParameter("OPERATION"));
    if (operation.equals("removePublication")) {
      publicationFacade.removePublication(publication
          .getPublicationId());
      request.setAttribute("notify",
                           RM.getString("Distribution", "NotifyRemPub"));
      // OPERATION is copied to the request only on removal; the edit paths do not set it.
      request.setAttribute("OPERATION", operation);
    } else {
      // The old asset set is fetched by id before any branch adds assets. For "addOk" it therefore
      // still holds the assets from before this request's selection was added.
      final AssetSet oldAssetSet = publicationFacade
          .getPublication(publication.getPublicationId()).getAssetSet();
      final Set<Asset> oldAssets = oldAssetSet.getAssets();

      // Matching is exact and case-sensitive. An ActionName other than the three listed saves
      // nothing, yet the return link and edit notice are still set.
      if (actionName.equals("editOk")) {
        updatePublication(publicationFacade, publication, "edit",
                          publicationForm, request, oldAssets);
      } else if (actionName.equals("addOk")) {
        publication.addAssets(engine.getActiveSelection().getAssets());
        updatePublication(publicationFacade, publication, "addPhoto",
                          publicationForm, request, oldAssets);
      } else if (actionName.equals("saveAsNew")) {
        copyPublication(publicationFacade, publication, actionName,
                        publicationForm, request, oldAssetSet);
      }

      request.setAttribute("return", "publicationHome.do");
      request.setAttribute("notify",
                           RM.getString("Distribution", "NotifyEditPub"));
    }

    return mapping.findForward("success");
  }

  /**
   * Saves the edited publication as a separate publication. Form values are loaded, the facade
   * sets its id, and the stored original's assets are added. The copy is then saved, recorded as
   * anonymous when flagged, and queued as a zip under "InQueue".
   */
  private void copyPublication(final PublicationFacade publicationFacade,
                               final Publication publication,
                               final String actionName,
                               final PublicationForm publicationForm,
                               final HttpServletRequest request,
                               final AssetSet oldAssetSet)
                                   throws NumberFormatException,
                                   PublicationException,
                                   FatalPublicationException,
                                   UnsupportedEncodingException {
    publicationFacade.loadPublicationParameters(publication,
                                                actionName, publicationForm, request, true);
    publicationFacade.setPublicationId(publication);
    // The original's assets are added after the id is set, on top of those the in-memory
    // publication already holds.
    publication.addAssets(oldAssetSet);
    publicationFacade.savePublication(publication);

    if (publication.isAnonymous()) {
      publication
          .saveAnonymousPublication(publication.getPublicationId());
    }
    publicationFacade.createZipFile(publication, "InQueue");
  }

  /**
   * Loads the form values and updates the stored publication, then compares the asset sets to
   * choose the follow-up step.
   */
  private void updatePublication(final PublicationFacade pf,
                                 final Publication publication,
                                 final String action,
                                 final PublicationForm publicationForm,
                                 final HttpServletRequest request,
                                 final Set<Asset> oldAssets)
                                     throws NumberFormatException,
                                     FatalPublicationException,
                                     UnsupportedEncodingException {

    pf.loadPublicationParameters(publication, action, publicationForm,
                                 request, true);

    pf.updatePublication(publication);
    final AssetSet newAssetSet = publication
        .getAssetSetPublication().getAssetSet();

    // Set.equals compares contents only, so the same assets in any order count as unchanged. In
    // that case only a notification is sent and no new zip is built.
    if (oldAssets.equals(newAssetSet.getAssets())) {
      final PublicationNotifications publicationNotifications =
          new PublicationNotifications();
      publicationNotifications.notifyModification(publication, "started");

    } else {
      // Any added or removed asset makes the sets differ, and the zip is then rebuilt under the
      // "InQueue_Update" state.
      pf.createZipFile(publication, "InQueue_Update");
    }
  }

}
