/*
 * Struts action that re-sorts the asset list of whatever context the request describes. It builds
 * a NavigationContext from the request, gives its NavigableEntity to the inherited
 * handleNavigation, and forwards to "succ" plus the context's page key.
 */
package se.c2.web.results.actions;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.web.actions.NavigableAction;
import se.c2.web.preview.actions.NavigationContext;

public class SortAssetList extends NavigableAction{

  public ActionForward process(ActionMapping mapping, ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response)
                               throws ServletException,IOException{

    NavigationContext navigationContext = new NavigationContext(request);
    handleNavigation(request, navigationContext.getNavigableEntityInstance( null ) );
    // For example, a page key of "Results" forwards to "succResults".
    return mapping.findForward("succ" + navigationContext.getWhoToCall() );
  }

}
