/*
 * Shows one page of a saved user selection, or deletes it when actionName is "delete". Both paths
 * load the selection by its key and require its stored login to equal the current user's. A
 * missing or foreign selection puts the user's selection list and the cannot_delete message in the
 * request and forwards to "back". Display pages the selection's asset ids ten at a time, loads
 * those assets into a SearchResultSet, and exposes the page bounds to the view as string
 * attributes.
 */
package se.c2.airport.bong.actions;

import com.google.common.base.Strings;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.AirportContext;
import se.c2.airport.bong.entity.UserSelections;
import se.c2.business.entity.user.Session;
import se.c2.business.results.AssetSet;
import se.c2.business.results.SearchResultSet;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;

public class RemoveSelection extends EngineAction
{
    @Override
    public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        String actionName = request.getParameter("actionName");

        Session session = engine.getSession();

        // nullToEmpty lets the operation comparisons below run when the parameter is absent. An
        // empty operation keeps the requested page.
        String operation = Strings.nullToEmpty(request.getParameter("operation"));
        String page = request.getParameter("page");
        String key = request.getParameter("key");

        if ("delete".equals(actionName))
            return deleteSelection(key, session, request, mapping);
        else
            return displaySelection(key, session, request, mapping, page, operation);
    }

    private ActionForward displaySelection(String key, Session session, HttpServletRequest request, ActionMapping mapping, String page, String operation) throws NumberFormatException
    {
        UserSelections selection = AirportContext.context().getUserSelectionsManager().getUserSelection(key);
        String login = session.getUser().getLogin();

        // A selection is shown only to the login stored with it. Otherwise the user returns to
        // their own list with the cannot_delete message.
        if (selection == null || !selection.getLogin().equals(login))
        {
            List<UserSelections> list = AirportContext.context().getUserSelectionsManager().getUserSelections(login);
            request.setAttribute("SelectionsList", list);
            request.setAttribute("errorMsg", RM.getString("GUI_Selection", "cannot_delete"));
            return mapping.findForward("back");
        }
        request.setAttribute("Selection", selection);


        //Paging
        int PAGE_SIZE = 10;
        int total = selection.getAssets().size();
        int numberOfPages = (int)Math.ceil((double)total / PAGE_SIZE); //Number of pages are rounded up (e.g. "2.5" => 3 pages)
        int currentPage = 1; //which page are we on?
        
        if (page != null)
        {
            try
            {
                // A page value that does not parse as an int is ignored, and page 1 is used.
                currentPage = Integer.parseInt(page);
            }
            catch (Exception e){}
        }
        
        if (operation.equalsIgnoreCase("next"))
        {
            if (currentPage < numberOfPages)
                currentPage++;
            else
            {} //don't do anything since current page is the last page
        }
            
        else if (operation.equalsIgnoreCase("previous"))
        {
            if (currentPage > 1)
                currentPage--;
            else
            {} //don't do anything since current page is the first page
        }
            
        else if (operation.equalsIgnoreCase("first"))
            currentPage = 1;
        else if (operation.equalsIgnoreCase("last"))
            currentPage = numberOfPages;
        // Clamps the requested or stepped page into 1..numberOfPages. With no assets,
        // numberOfPages is 0 and the result is still 1.
        currentPage = Math.max(1, Math.min(currentPage, numberOfPages));

        // These are the 1-based bounds of the shown assets. With 25 assets, page 3 gives showFrom
        // 21 and showTo 30; showTo is cut to 25 below, which marks the last page.
        int showFrom = (currentPage - 1) * PAGE_SIZE + 1;
        if (showFrom < 0) //protect against negative
            showFrom = 0;
        String lastPage = "false";
        int showTo = currentPage * PAGE_SIZE;

        if (showTo >= total)
        {
            showTo = total;
            lastPage = "true";
        }

        SearchResultSet set = new SearchResultSet();
        // subList takes a 0-based start and an exclusive end, hence showFrom-1, so page 3 of 25
        // reads indexes 20 to 24. An empty selection gives showFrom 1, showTo 0 and an empty
        // sublist.
        List<Integer> subList = selection.getAssets().subList(showFrom-1, showTo);

        // Each id is resolved to its Asset one at a time through the asset manager, keeping the
        // selection's order.
        for (Integer asset:subList)
            ((AssetSet) set).getAssets().add(AirportContext.context().getAssetManager().getAsset(asset));

        request.setAttribute("assets", set);


        request.setAttribute("firstImage", ""+showFrom);
        request.setAttribute("lastImage", ""+showTo);
        request.setAttribute("totalImages", ""+total);
        request.setAttribute("page", ""+currentPage);
        request.setAttribute("lastPage", lastPage);
        request.setAttribute("fromSelection", "true");

        return mapping.findForward("success");
    }

    private ActionForward deleteSelection(String key, Session session, HttpServletRequest request, ActionMapping mapping)
    {
        String login = session.getUser().getLogin();
        UserSelections selection = AirportContext.context().getUserSelectionsManager().getUserSelection(key);
        try
        {
            // The ownership check throws into the catch below, so a foreign or unknown key and a
            // failed delete both end with the same cannot_delete message.
            if (selection == null || !selection.getLogin().equals(login))
                throw new IllegalArgumentException("No saved selection of " + login + " has the key " + key);
            AirportContext.context().getUserSelectionsManager().delete(key);
        }
        catch(Exception e)
        {
            request.setAttribute("errorMsg", RM.getString("GUI_Selection", "cannot_delete"));
        }

        // The list is reloaded after the attempt, so it reflects the deletion when it succeeded.
        List<UserSelections> list = AirportContext.context().getUserSelectionsManager().getUserSelections(login);
        request.setAttribute("SelectionsList", list);
        return mapping.findForward("back");
    }
}
