/*
 * Struts action that shows the user's active selection one page at a time. It decides whether
 * images are shown, then gets or creates the selection's NavigationData, stored under
 * "SelectionExpanded" plus the selection id. It fetches that page of assets with custom field
 * values and stores them, with helper objects, under "SE"-prefixed session attributes.
 * SelExpandNavigation reads these attributes to page further: with "SEwhoToCall" set to
 * "SelectionExpanded", its key whoToCall + contextId + "Navigation" matches the key used here. An
 * empty selection forwards to "error" after the session has been updated.
 */
package se.c2.web.results.actions;

import java.io.IOException;
import java.util.List;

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
import se.c2.business.results.AssetSet;
import se.c2.business.selection.Selection;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;
import se.c2.web.results.actions.util.AssetInformation;
import se.c2.web.results.actions.util.ButtonsVisibility;
import se.c2.web.results.util.NavigationData;
import se.c2.web.results.util.NavigationMode;

public class SelectionExpanded extends EngineAction {

  public static final String GUI_SELECTION_PROPERTIES_FILE = "GUI_Selection";

  private static final Logger logger =
      LoggerFactory.getLogger(SelectionExpanded.class.getName());

  public ActionForward process(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {

    HttpSession httpSession = request.getSession();
    // Set up showImages attribute.
    String showImages = setupShowImages(request, httpSession);

    Session session = engine.getSession();
    Selection selection = session.getActiveSelection();
    httpSession.setAttribute("SEactiveSelIndex", "" + session.getActiveSelectionIndex());

    int total = selection.getSize();
    logger.debug("Number of files in selection is : " + total);

    NavigationData navigation =
      (NavigationData) httpSession.getAttribute("SelectionExpanded"
                                                  + selection.getSelectionId()
                                                  + "Navigation");
    // A new navigation takes its rows per page from settings and the page's default display mode.
    // An existing navigation gets its view resized for the current image setting and passes its
    // sort to the selection. The sort is applied only in the existing case.
    if (navigation == null) {
      navigation =
          setupNavigationData(getRowsPerPage(showImages), total);
      
    } else {
      navigation.changeView(getSize("SelectionExpanded", navigation, showImages));
      selection.setSortCriteria(navigation.getSortBy()); 
    }

    // Set in both cases from the selection's current size, before the page of assets is fetched.
    navigation.setTotalItems(total);
    httpSession.setAttribute("SelectionExpanded"
                                + selection.getSelectionId()
                                + "Navigation", navigation);

    // add AssetInformation to session
    AssetInformation ai = new AssetInformation();
    httpSession.setAttribute("SEaseetInfo", ai);
    AssetSet assets =
        selection.getAssets(navigation.getFirstAssetInPage(),
                            navigation.getLastAssetInPage());   
    

    //Get Custom Fields  
    List<Integer> cfIds = ai.getAllCustomFieldsIds();
    logger.debug("Loading custom fields: " + cfIds.toString());
    assets.loadCustomFieldValues(cfIds);    
    
    httpSession.setAttribute("SEassets", assets);

    ButtonsVisibility bv = new ButtonsVisibility();
    httpSession.setAttribute("SEbuttonsVisibility", bv);

    httpSession.setAttribute("SEwhoToCall", "SelectionExpanded");
    httpSession.setAttribute("SEcontext", "se.c2.business.selection.Selection");
    // "SEcontextId" is written only for a selection with an id, so otherwise any earlier value
    // stays in place.
    if(selection.getSelectionId() != null)
      httpSession.setAttribute("SEcontextId", selection.getSelectionId().toString());

    request.setAttribute("toggleAction", "showFileBasket");

    String modeContentProvider;

    // A value already in the session wins over the request parameter. Whichever is found is stored
    // back, so the first value given sticks for the session.
    if (httpSession.getAttribute("modeContentProvider") != null) {
      modeContentProvider = (String) httpSession.getAttribute("modeContentProvider");
    } else {
      modeContentProvider = request.getParameter("modeContentProvider");
    }

    if (modeContentProvider != null) {
      httpSession.setAttribute("modeContentProvider", modeContentProvider);
    }

    if (total != 0) {
      return mapping.findForward("success");
    }

    request.setAttribute("errorMsg", RM.getString(
        GUI_SELECTION_PROPERTIES_FILE, "msgNoSelectionResults"));
    return mapping.findForward("error");
  }

  /**
   * Grid mode uses the rows per page. Other modes use the page's size for its display mode.
   */
  private int getSize(String pageName, NavigationData navigation,
                      String showImages) {
    Integer size;
    // For example, grid mode with images shown uses "SelectionExpanded.sizeSmallMode.row" from
    // PageGuiSettings.
    if (navigation.getDisplayMode().equals(NavigationMode.GRID_MODE)) {
      size = getRowsPerPage(showImages);
    } else {
      size = navigation.getPageSize(pageName);
    }
    return size;
  }

  private int getRowsPerPage(String showImages) {
    String rowsPerPage;
    // Showing images ("yes") reads the small-mode row count; any other value reads the list row
    // count. A non-numeric setting makes Integer.valueOf throw NumberFormatException.
    if (showImages.equals("yes")) {
      rowsPerPage =
          RM.getString("PageGuiSettings",
                       "SelectionExpanded.sizeSmallMode.row");
    } else {
      rowsPerPage =
          RM.getString("PageGuiSettings",
                       "SelectionExpanded.ListTotalRows");
    }
    int rows = Integer.valueOf(rowsPerPage).intValue();
    return rows;
  }

  private NavigationData setupNavigationData(int rowsPerPage, int total) throws NumberFormatException {
    NavigationData navigation = new NavigationData(rowsPerPage, total);
    NavigationMode displayMode = NavigationMode.getPageMode("SelectionExpanded");
    navigation.setDisplayMode(displayMode);
    return navigation;
  }

  private String setupShowImages(HttpServletRequest request,
                                 HttpSession httpSession) {
    // Precedence is the request parameter, then the session, then "yes". The chosen value is saved
    // in the session, so later requests without the parameter keep it.
    String showImages = request.getParameter("displayImages");
    if (showImages != null) {
      httpSession.setAttribute("SelectionExpandedShowImages", showImages);
    } else {
      showImages =
          (String) httpSession.getAttribute("SelectionExpandedShowImages");
      if (showImages == null) {
        showImages = "yes";
        httpSession.setAttribute("SelectionExpandedShowImages", showImages);
      }
    }
    return showImages;
  }
}
