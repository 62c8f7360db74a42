/*
 * Handles the left frame request. It asks a search facade, built for the current session, for the
 * searchable custom fields, puts their list on the request as "searchCF" and forwards to the
 * mapping's "success" target for rendering.
 */
package se.c2.web.frames.actions;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.business.customfield.CustomFieldCollection;
import se.c2.business.entity.user.Session;
import se.c2.business.search.SearchFacade;
import se.c2.web.actions.EngineAction;

/**
 * LeftFrame Action. Prepare lookup for List and Search
 */
public class LeftFrame extends EngineAction {

  @Override
  public ActionForward process(ActionMapping mapping,
      ActionForm actionForm, HttpServletRequest request,
      HttpServletResponse response)
      throws ServletException, IOException {

    Session session = Session.getSession();
    SearchFacade searchFacade = new SearchFacade(session);

    CustomFieldCollection cfCollection = searchFacade
        .getSearchableCustomFields();
    // When the facade returns no collection the attribute is left unset, so the view must cope
    // with "searchCF" being absent.
    if (cfCollection != null) {
      request.setAttribute("searchCF", cfCollection.getCustomFields());
    }

    return mapping.findForward("success");
  }

}
