/*
 * Removes every asset of a navigable entity from the user's active selection (the basket),
 * mirroring AddFolderToBasket. The entity's context, context id and destination come from request
 * parameters, or from the HTTP session when a parameter is absent. After the removal, the asset
 * set is marked against the selection and stored in the session with an "updateBasket" flag. The
 * ContentProvider setting picks the forward.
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
import se.c2.web.results.util.SearchResultsUtil;
import se.c2.web.util.WebRightsMap;

public class RemoveFolderFromBasket extends EngineAction {

    @Override
    public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        // Shares its right key with adding a folder, so one right grants both actions.
        if (!WebRightsMap.hasRightTo("addFolderToBasket.do"))
            return mapping.findForward("noAccess");

        Map<Integer, String> sortOptions = SearchResultsUtil.INSTANCE.getSortOptions();
        request.setAttribute("sortOptions", sortOptions);

        HttpSession httpSession = request.getSession();

        // A request parameter wins over the session; with no "destination" parameter, the
        // session's "whoToCall" is used, and it may be null as well.
        String dest = request.getParameter("destination");
        if (dest == null)
            dest = (String)httpSession.getAttribute("whoToCall");
        // The request parameter is named "contxt" while the session key is "context".
        String cont = request.getParameter("contxt");
        if (cont == null)
            cont = (String)httpSession.getAttribute("context");
        String conId = request.getParameter("conId");
        if (conId == null)
            conId = (String)httpSession.getAttribute("contextId");

        // Removes all assets of the navigable entity from the active selection
        try {

            // The entity is resolved from the context type and id gathered above.
            NavigableEntity ne = NavigableEntity.getInstance(cont, conId, null);

            Session s = engine.getSession();
            SelectionFacade selectionFacade = new SelectionFacade();
            ServletFacade servletFacade = new ServletFacade(s);
            Selection selection = servletFacade.getActiveSelection();
            AssetSet assets = ne.getAssets();

            for (Asset asset : assets.getAssets()) {
                // Each of the entity's assets is removed from the active selection, one at a time.
                selectionFacade.removeFromSelection(selection, asset.getAssetId());
            }

            // After the removals, none of the entity's assets should still be marked, unless the
            // selection also holds them by another route.
            assets.setSelected(selection.getAssetIds());

            // Only persistent selections are reloaded after the changes.
            if (SelectionManager.isPersistentSelection(selection)) {
                selectionFacade.reloadSelection(selection);
            }

            httpSession.setAttribute("assets", assets);
            // Tells the result page that the basket needs redrawing.
            httpSession.setAttribute("updateBasket", "1");

        } catch (Exception e) {
            // Failures are printed and shown on the error page.
            e.printStackTrace();
            return mapping.findForward("error");
        }

        // The setting must be present; when it equals "true" in any case, the forward is "succ"
        // followed by the destination gathered above, which may be "succnull" if neither source
        // gave one.
        String contentProvider = RM.getString("Settings", "ContentProvider");
        if (contentProvider.equalsIgnoreCase("true"))
            return mapping.findForward("succ"+dest);
        else
            return mapping.findForward("success");
    }
    
}
