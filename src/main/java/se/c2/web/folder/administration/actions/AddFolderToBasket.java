/*
 * Adds every asset of the folder or other navigable entity that the request refers to into the
 * user's active selection (the basket), then forwards to a result page. The entity comes from a
 * NavigationContext built on the request, and the selection comes from a ServletFacade over the
 * engine's session. After the adds, the entity's asset set is marked against the selection's ids
 * and stored in the HTTP session with an "updateBasket" flag. The ContentProvider setting picks
 * which forward is used.
 */
package se.c2.web.folder.administration.actions;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.user.Session;
import se.c2.business.navigationcontrol.NavigableEntity;
import se.c2.business.results.AssetSet;
import se.c2.business.selection.Selection;
import se.c2.business.selection.SelectionFacade;
import se.c2.business.selection.SelectionManager;
import se.c2.business.util.ServletFacade;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;
import se.c2.web.preview.actions.NavigationContext;
import se.c2.web.results.util.SearchResultsUtil;
import se.c2.web.util.WebRightsMap;

public class AddFolderToBasket extends EngineAction {

    public static final String TASK_LIST = "searchresultmyuploadfiles";

    @Override
    public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        
        // Read before the rights check, so it is evaluated even when the request is later turned
        // away.
        boolean hasPublishAccess = engine.hasRightTo("ENGINE.FOLDER.CONTENTPROVIDER.OVERVIEW");

      // The right is keyed on the action path; a user without it never touches the selection.
      if (!WebRightsMap.hasRightTo("addFolderToBasket.do"))
            return mapping.findForward("noAccess");

        Map<Integer, String> sortOptions = SearchResultsUtil.INSTANCE.getSortOptions();
        request.setAttribute("sortOptions", sortOptions);

        HttpSession httpSession = request.getSession();
        
        NavigationContext nc = new NavigationContext(request);

        // The task attribute is set only for users with the publish-overview right and is cleared
        // to null for everyone else.
        request.setAttribute("task", hasPublishAccess ? TASK_LIST : null);
        
        // Adds all assets of the navigable entity to the active selection
        try {
            NavigableEntity ne = nc.getNavigableEntityInstance(null);

            Session se = engine.getSession();
            SelectionFacade selectionFacade = new SelectionFacade();
            ServletFacade servletFacade = new ServletFacade(se);
            // Assets are added to whichever selection is active for this session, not to a named
            // one.
            Selection selection = servletFacade.getActiveSelection();
            
            AssetSet assets = ne.getAssets();

            for (Asset asset : assets.getAssets()) {
                selectionFacade.addToSelection(selection, asset.getAssetId());
            }

            // Marks each asset in the set that is now in the selection, so the result page can
            // show all of the folder's assets as ticked.
            assets.setSelected(selection.getAssetIds());

            // Only persistent selections are reloaded after the adds.
            if (SelectionManager.isPersistentSelection(selection)) {
                selectionFacade.reloadSelection(selection);
            }

            httpSession.setAttribute("assets", assets);
            // Paired with the new "assets" list so the page knows the basket must be redrawn.
            httpSession.setAttribute("updateBasket", "1");
        } catch (Exception e) {
            // Any failure is printed and shown on the error page; the session keeps its old
            // "assets".
            e.printStackTrace();
            return mapping.findForward("error");
        }
        
        // The setting must be present, since equalsIgnoreCase is called on it; any case of "true"
        // picks the forward named "succ" followed by the navigation context's who-to-call value.
        String contentProvider = RM.getString("Settings", "ContentProvider");
        if (contentProvider.equalsIgnoreCase("true"))
            return mapping.findForward("succ" + nc.getWhoToCall());
        else
            return mapping.findForward("success");
    }
}
