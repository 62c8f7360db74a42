/*
 * Struts action that moves through the pages of an expanded asset list. It reads the page key,
 * context class and context id from the "SE"-prefixed session attributes that SelectionExpanded
 * stores. It resolves the NavigableEntity for that context, updates and stores the NavigationData
 * through setNavigation, and fetches the current page of assets, filtered when a filter is stored.
 * It then loads their custom fields and, except for "Recipe_SelectImage", marks those in the
 * active selection. The page goes into "SEassets" and the request forwards to
 * "succSelectionExpanded".
 */
package se.c2.web.results.actions;

import com.google.common.base.Strings;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.business.entity.user.Session;
import se.c2.business.navigationcontrol.NavigableEntity;
import se.c2.business.results.AssetSet;
import se.c2.business.selection.SelectionFacade;
import se.c2.web.actions.EngineAction;
import se.c2.web.results.util.NavigationData;

public class SelExpandNavigation extends EngineAction {

  private static final Logger logger = LoggerFactory.getLogger(SelExpandNavigation.class.getName());

  public ActionForward process(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {

    HttpSession httpSession = request.getSession();
    String whoToCall = (String) httpSession.getAttribute("SEwhoToCall");
    String context = (String) httpSession.getAttribute("SEcontext");
    String contextId = (String) httpSession.getAttribute("SEcontextId");
    NavigableEntity navEntity = NavigableEntity.getInstance(context, contextId, null);

    String filter = (String) httpSession.getAttribute( context + contextId + ".navigationFilter" );

    NavigationData navigation;
    AssetSet assets;
    
    if (filter != null){
      // Only the text after the last dot is the filter, so "42.navigationFilter.0" gives "0". A
      // value without dots is used whole, because lastIndexOf returns -1.
      filter = filter.substring(filter.lastIndexOf('.') + 1);
      navigation = setNavigation(request, navEntity, filter );
      assets = navEntity.getAssets( filter, navigation.getFirstAssetInPage(), navigation.getLastAssetInPage() );
    }else{
      navigation = setNavigation(request, navEntity, null);
      assets = navEntity.getAssets( navigation.getFirstAssetInPage(), navigation.getLastAssetInPage() );
    }    
      
    navigation.getDisplayMode().loadCustomFields(assets, request);

    if (!whoToCall.equals("Recipe_SelectImage")) {
      Session session = Session.getSession();
      assets.setSelected(SelectionFacade.getActiveSelection(session).getAssetIds());
    }

    httpSession.setAttribute("SEassets", assets);
    request.setAttribute("tempParam", "showFileBasket");
    return mapping.findForward("succSelectionExpanded");
  }

  /**
   * Expects a NavigationData already stored under whoToCall + contextId + "Navigation". It copies
   * that navigation's sort to the entity and refreshes the item total (filtered when a filter is
   * given) before moving pages.
   */
  protected NavigationData setNavigation(HttpServletRequest req, NavigableEntity navEntity, String filter) {
    HttpSession httpSession = req.getSession();
    String whoToCall = (String) httpSession.getAttribute("SEwhoToCall");
    String contextId = (String) httpSession.getAttribute("SEcontextId");

    String actionName = Strings.nullToEmpty(req.getParameter("ActionName"));
    String pageNr = req.getParameter("Pagenr");
    NavigationData navigation =
        (NavigationData) httpSession.getAttribute(whoToCall + contextId + "Navigation");
    navEntity.setSortCriteria(navigation.getSortBy());
    
    if(filter!=null)
      navigation.setTotalItems( navEntity.getSize(filter) );
    else
      navigation.setTotalItems(navEntity.getSize());

    // A missing or non-numeric "Pagenr" makes parseInt throw NumberFormatException. That is logged
    // and the page stays as it was.
    if (actionName.equals("GOTO_PAGE")) {
      try {
        navigation.gotoPage(Integer.parseInt(pageNr));
      } catch (NumberFormatException e) {
        logger.debug("Ignoring invalid page number: {}", pageNr);
      }
    }

    // Runs for every action name, including "GOTO_PAGE" and the empty string that a missing
    // "ActionName" becomes.
    navigation.navigation(actionName);
    httpSession.setAttribute(whoToCall + contextId + "Navigation", navigation);
    return navigation;
  }

}
