/*
 * Struts action that pages through the current search's results and picks the view to forward to.
 * It resolves a page key (whoToCall) from the session and loads the NavigationData stored under
 * that key plus the search id. It applies that navigation's sort and page size to the Search,
 * fetches one page of assets, marks those in the active selection and loads their custom field
 * values. The page's AssetSet and context attributes go into the HTTP session for the view. A
 * missing search, missing navigation or zero results forwards to "error", and a SearchException
 * forwards to "fatalError".
 */
package se.c2.web.results.actions;

import java.io.IOException;
import java.util.List;
import java.util.Map;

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
import se.c2.business.entity.user.UserOption;
import se.c2.business.results.AssetSet;
import se.c2.business.results.ResultsFacade;
import se.c2.business.search.Search;
import se.c2.business.selection.SelectionFacade;
import se.c2.exceptions.search.SearchException;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;
import se.c2.web.results.actions.util.AssetInformation;
import se.c2.web.results.util.NavigationData;
import se.c2.web.results.util.SearchResultsUtil;

public class SearchResults extends EngineAction {

  private static final Logger logger = LoggerFactory.getLogger(SearchResults.class.getName());

  public ActionForward process(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {

    HttpSession httpSession = request.getSession();

    // Set before the try block, so the attribute is present on every forward, including the error
    // ones.
    Map<Integer, String> sortOptions = SearchResultsUtil.INSTANCE.getSortOptions();
    request.setAttribute("sortOptions", sortOptions);

    try {
      Session session = engine.getSession();
      ResultsFacade resultsFacade = new ResultsFacade();
      Search search = resultsFacade.getCurrentSearch();



      // The page key starts from "whoIam" and defaults to "Results". A non-null "whoToCall"
      // replaces it, and the chosen key is written back to "whoToCall" further down so later
      // requests reuse it.
      String whoToCall = (String) httpSession.getAttribute("whoIam");
      if (whoToCall == null) {
        whoToCall = "Results";
      }
      if (httpSession.getAttribute("whoToCall") != null) {
        whoToCall = (String) httpSession.getAttribute("whoToCall");
      }
      if (search != null) {
        // Key example: whoToCall "Results" and search id 7 give "Results7Navigation". The same key
        // is used to store the updated navigation back.
        NavigationData navigation = (NavigationData) httpSession.getAttribute(whoToCall
            + search.getSearchId() + "Navigation");
        if (navigation != null) {
          Integer sortBy = navigation.getSortBy();
          search.setSortCriteria(sortBy);

          String userName = engine.getUserName();
          UserOption userOption = new UserOption();
          // The user's stored "sortOrder" option is applied first. Boolean.valueOf yields false
          // for anything but "true" in any case, including null.
          boolean descSortOrder =
              Boolean.valueOf(userOption.getOptionValue(userName, "sortOrder")).booleanValue();

          search.setDesc(descSortOrder);
          int total = search.getSize();
          navigation.setTotalItems(total);
          // The page size comes from getSize, which prefers the session's "assetsXPage" over the
          // page's own size.
          navigation.changeView(getSize(whoToCall, navigation, httpSession));
          httpSession.setAttribute(whoToCall + search.getSearchId() + "Navigation", navigation);
          // The request's "sortOrder" parameter then replaces the user option on the search before
          // the page is fetched. A missing parameter gives false, so the search is set to not
          // descending.
          boolean desc = Boolean.valueOf(request.getParameter("sortOrder")).booleanValue();
          request.setAttribute("sortOrderDesc", desc);
          search.setDesc(desc);
          // Only the assets between the navigation's first and last positions for the current page
          // are fetched.
          AssetSet assetSet =
              search.getAssets(navigation.getFirstAssetInPage(), navigation.getLastAssetInPage());

          // tilldelar all assets i ett assetset ett selectionId.
          if (total != 0) {
            // Skipped for an empty search, so the active selection is looked up only when there
            // are assets.
            assetSet.setSelected(SelectionFacade.getActiveSelection(session).getAssetIds());
          }
          // Get Custom Fields
          AssetInformation ai = new AssetInformation();
          List<Integer> cfIds = ai.getAllCustomFieldsIds();
          logger.debug("Loading custom fields: " + cfIds.toString());
          assetSet.loadCustomFieldValues(cfIds);
          httpSession.setAttribute("assets", assetSet);

          httpSession.setAttribute("whoToCall", whoToCall);
          httpSession.setAttribute("context", "se.c2.business.search.Search");
          httpSession.setAttribute("contextId", search.getSearchId());

          if (total != 0) {// If the search provides any results.
            // When the ContentProvider setting is "true" in any case, the forward name is built
            // from the page key, so "Results" gives "succResults". Otherwise the shared "success"
            // forward is used.
            String isContentProvider = RM.getString("Settings", "ContentProvider");
            if (isContentProvider.equalsIgnoreCase("true")) {
              return mapping.findForward("succ" + whoToCall);
            } else {
              return mapping.findForward("success");
            }
          } else {// If the search provides no results.
            String errorMsg = RM.getString("Error", "error19");
            request.setAttribute("errorMsg", errorMsg);
            return mapping.findForward("error");
          }
        } else {
          String errorMsg = RM.getString("Error", "error19");
          request.setAttribute("errorMsg", errorMsg);
          return mapping.findForward("error");
        }
      } else {
        // With no current search, old assets are removed from the session. A context id of "-1"
        // and an empty NavigationData under "Results-1Navigation" are stored, leaving an empty
        // state for the view.
        httpSession.removeAttribute("assets");
        httpSession.setAttribute("context", "se.c2.business.search.Search");
        httpSession.setAttribute("contextId", "-1");
        NavigationData navigation = new NavigationData(0);
        httpSession.setAttribute("Results" + "-1" + "Navigation", navigation);

        String errorMsg = RM.getString("Error", "error19");
        request.setAttribute("errorMsg", errorMsg);
        return mapping.findForward("error");
      }
    } catch (SearchException se1) {
      // The exception's code is used as the key into the "Exceptions" messages.
      request.setAttribute("errorMsg", RM.getString("Exceptions", se1.getCode()));
      return mapping.findForward("fatalError");
    }
  }

  /**
   * The page size comes from the session "assetsXPage". If that value is missing or not numeric,
   * the page's size for its display mode is used instead.
   */
  private int getSize(String pageName,
                      NavigationData navigation,
                      HttpSession httpSession) {

    // Page size from the session, falling back to the page's size for its display mode.
    Integer size;
    try {
      // A missing attribute becomes the string "null" through String.valueOf, which also throws
      // NumberFormatException and takes the fallback. A stored "20" gives 20.
      size = Integer.parseInt(String.valueOf(httpSession.getAttribute("assetsXPage")));
    } catch (NumberFormatException nfe) {
      size = navigation.getPageSize(pageName);
    }
    return size;
  }
}
