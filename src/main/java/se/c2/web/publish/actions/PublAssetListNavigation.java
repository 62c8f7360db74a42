/*
 * Pages through the asset list of the publication kept in the "pub" session entry. Each request
 * first copies the submitted form values onto that publication in "publish" mode, with the last
 * flag false. It then lets handleNavigation move the page, writes the publication back to the
 * session, and sets the list and date attributes for the view. The OPERATION parameter chooses
 * whether the new, add or edit page comes next.
 */
package se.c2.web.publish.actions;

import com.google.common.base.Strings;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.business.publication.Publication;
import se.c2.business.publication.PublicationFacade;
import se.c2.exceptions.publication.FatalPublicationException;
import se.c2.exceptions.user.ExpiredSessionException;
import se.c2.exceptions.user.FatalSessionException;
import se.c2.util.resources.RM;
import se.c2.web.actions.NavigableAction;
import se.c2.web.publish.forms.PublicationForm;
import se.c2.web.util.DateFormat;
import se.c2.web.util.DateUtils;

public class PublAssetListNavigation extends NavigableAction {

  @Override
  public ActionForward process(final ActionMapping mapping,
                               final ActionForm form,
                               final HttpServletRequest request,
                               final HttpServletResponse response)
                                   throws ServletException, IOException {

    try {
      final PublicationFacade pf =
          new PublicationFacade(engine.getSession());
      final PublicationForm publicationForm =
          (PublicationForm) form;
      final Publication publication =
          (Publication) request.getSession().getAttribute("pub");

      // Form values are applied before handleNavigation, so the page that follows is built from
      // the publication with those values.
      pf.loadPublicationParameters(publication, "publish",
                                   publicationForm, request, false);
      handleNavigation(request, publication);

      request.setAttribute("navigationHandler",
                           "publAssetListNavigation.do");
      request.setAttribute("listName", "searchResult");

      request.getSession().setAttribute("pub", publication);
      request.setAttribute("startDate",
                           DateUtils.formatDate(
                               publication.getDateBeginDate(),
                               DateFormat.YMD_ALT));
      request.setAttribute("endDate",
                           DateUtils.formatDate(
                               publication.getDateEndDate(),
                               DateFormat.YMD_ALT));
      // "newPublication" leads to successNew and "addPublication" to successAdd. Any other value,
      // or no OPERATION at all, leads to successEdit.
      final String operation = request.getParameter("OPERATION");
      switch (Strings.nullToEmpty(operation)) {
      case "newPublication":
        return mapping.findForward("successNew");

      case "addPublication":
        return mapping.findForward("successAdd");

      default:
        return mapping.findForward("successEdit");
      }
    } catch (FatalSessionException | ExpiredSessionException
        | FatalPublicationException | NumberFormatException e) {
      // Session, publication and number-format failures all give the same generic localized
      // message and the fatalError forward, with the stack trace printed to standard error.
      request
          .setAttribute("errorMsg", RM.getString("Error", "errorMessage"));
      e.printStackTrace();
      return mapping.findForward("fatalError");

    }
  }

}
