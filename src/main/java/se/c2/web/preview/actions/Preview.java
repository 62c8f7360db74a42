/*
 * Action that resolves the request's navigation context, stores it in the session, and refreshes
 * the sort criterion and total count on the session's NavigationData. It then loads the assets to
 * show. A "DeselectDocumentButton" action removes an asset from the active selection and reloads
 * the current page of that selection. An action name containing '/' together with a PhotoId loads
 * the single asset at a page position; anything else calls getAssets(0, 0). Custom-field values
 * for the user's role are loaded onto the result, which is stored as "assets".
 */
package se.c2.web.preview.actions;

import com.google.common.base.Strings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.swing.tree.TreePath;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.AirportContext;
import se.c2.business.customfield.CustomField;
import se.c2.business.customfield.CustomFieldCollection;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.tree.XMTreeNode;
import se.c2.business.entity.user.Session;
import se.c2.business.entity.user.role.Role;
import se.c2.business.entity.user.role.RoleCollection;
import se.c2.business.hierarchy.FileLibraryAdmin;
import se.c2.business.navigationcontrol.NavigableEntity;
import se.c2.business.results.AssetSet;
import se.c2.business.selection.Selection;
import se.c2.business.selection.SelectionFacade;
import se.c2.exceptions.EmptySelectionException;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;
import se.c2.web.folder.FolderPaths;
import se.c2.web.results.actions.util.AssetInformation;
import se.c2.web.results.util.NavigationData;

/**
 * Action behind the preview page. Loads the asset to preview for the current
 * navigation context, or removes an asset from the active selection.
 */
public class Preview extends EngineAction {
  	
	@Override
	public ActionForward process(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest req,
			HttpServletResponse res)
	throws IOException, ServletException {
		AssetSet assetSet = null;
		
		
		NavigationContext searchContext = new NavigationContext(req);
		HttpSession httpSession = req.getSession();
		
		// Null becomes empty so the equals and indexOf calls below never see null.
		String actionName = Strings.nullToEmpty(req.getParameter("ActionName"));
		String assetId = req.getParameter("PhotoId");

		
		Session session = Session.getSession();
		Role role = engine.getSession().getUser().getDefaultRole();

		// These let later requests without parameters resolve to the same context; the navigation
		// data itself is written back at the end.
		httpSession.setAttribute("whoToCall", searchContext.getWhoToCall());
		httpSession.setAttribute("context", searchContext.getContext());
		httpSession.setAttribute("contextId", searchContext.getContextId());		
		
        String pageName = req.getParameter("pageName");

		// Only the session gets the "Preview" default; the local pageName stays null, which
		// getAssetRange reads as no page given.
		if (pageName != null) {
			httpSession.setAttribute("pageName", pageName);
		} else {
			httpSession.setAttribute("pageName", "Preview");
		}

        // The navigation data must already be in the session under this key, since it is
        // dereferenced below without a null check.
        NavigationData navigation = (NavigationData) httpSession.getAttribute(searchContext.getNavigationDataKey());
        NavigableEntity navEntity = NavigableEntity.getInstance(searchContext.getContext(), searchContext.getContextId(), null);
        Integer criteria = navEntity.getSortCriteria();
        if (criteria != null) {
            navigation.setSortBy(criteria);
        }
        String filter = (String) httpSession.getAttribute(searchContext.getNavigationFilterKey());
        if (filter != null) {
            // the stored filter name is qualified; only the part after the last '.' is used
            filter = filter.substring(filter.lastIndexOf('.') + 1);
            // The trimmed filter is also passed to getAssetRange, so the count and the
            // single-asset lookup use the same filter.
            navigation.setTotalItems(navEntity.getSize(filter));
        } else {
            navigation.setTotalItems(navEntity.getSize());
        }
        try {
			if (actionName.equals("DeselectDocumentButton")) {
                assetSet = deselectDocument(session, assetId, navigation, req, assetSet);
			} else {
              
				// Both a PhotoId and a '/' in the action name are required for the position
				// lookup; otherwise assets are loaded with getAssets(0, 0).
				if (assetId != null && actionName.indexOf('/') != -1) {
                    assetSet = getAssetRange(actionName, navigation, filter, assetSet, navEntity, pageName, session);
				} else {
                    assetSet = navEntity.getAssets(0, 0);
				}
			}
			// Runs on every path that produced an asset set, using the merged list from
			// getCustomFieldsIdsToDisplay.
			assetSet.loadCustomFieldValues(getCustomFieldsIdsToDisplay(role));

		} catch (EmptySelectionException e) {
			req.setAttribute("errorMsg", RM.getString("FormOperations", "msgNoSelectionResults"));
			return mapping.findForward("succSelExp");
		}
        httpSession.setAttribute("assets", assetSet);
        // Same key as getNavigationDataKey, so the updated count and sort stay with this context.
        httpSession.setAttribute(searchContext.getWhoToCall() + searchContext.getContextId() + "Navigation", navigation);
        httpSession.setAttribute(searchContext.getWhoToCall() + ".whoToCall", "PREVIEW");
		return mapping.findForward("success");
	}

    /**
     * Loads exactly one asset at a position on the current page, within the filter when one is
     * set. Example: action name "photo-3/go" with first asset in page 21 gives pos 3 and position
     * 21 + 3 - 1 = 23, so the asset range is 23 to 23. A non-numeric part throws
     * NumberFormatException.
     */
    private AssetSet getAssetRange(String actionName, NavigationData navigation, String filter, AssetSet assetSet, NavigableEntity navEntity, String pageName, Session session) throws NumberFormatException {
        // number between '-' and '/' in the action name is the position within the current page
        int pos =  Integer.parseInt(actionName.substring(actionName.indexOf('-') + 1, actionName.indexOf('/')));
        
        // Get to actual position
        int position = navigation.getFirstAssetInPage() + pos - 1;
        if (filter != null) {
            assetSet = navEntity.getAssets(filter, position, position);
        } else {
            assetSet = navEntity.getAssets(position, position);
        }
        // Selection marks are set only when the request gave no pageName.
        if (pageName == null) {
            assetSet.setSelected(SelectionFacade.getActiveSelection(session).getAssetIds());
        }
        return assetSet;
    }
    
    /**
     * Removes the asset from the active selection, updates the total count, and reloads the
     * current page of the selection. The assetSet argument is replaced by the result.
     */
    private AssetSet deselectDocument(Session session, String assetId, NavigationData navigation, HttpServletRequest req, AssetSet assetSet) throws NumberFormatException, EmptySelectionException {
        SelectionFacade facade = new SelectionFacade();
        Selection selection = SelectionFacade.getActiveSelection(session);
        facade.removeFromSelection(selection, Integer.parseInt(assetId));
        int selectionSize = selection.getSize();
        navigation.setTotalItems(selectionSize);
        // The script goes on the request for the view to run on load, with the asset id inserted
        // as received.
        String onLoadString = "top.browserController.photoFromSERemoved('" + assetId + "');";
        req.setAttribute("onLoad", onLoadString);
        if (selectionSize != 0) {
            assetSet = selection.getAssets(navigation.getFirstAssetInPage(), navigation.getLastAssetInPage());
        } else {
            // An empty selection leaves nothing to preview; process catches this and forwards to
            // "succSelExp".
            throw new EmptySelectionException();
        }
        return assetSet;
    }
  
	
	/**
	 * Keeps each tree path of the asset whose parent folder is named "User Files". Any other path
	 * is kept only when its folder's roles include the current user's default role. FolderPaths
	 * then turns the kept paths into an id and name map.
	 */
	public static Map<String, String> buildFolders(Asset asset) {
		FileLibraryAdmin fla = new FileLibraryAdmin();
		Role role = Session.getSession().getUser().getDefaultRole();
		List<TreePath> tpaths = fla.getTreePaths(asset);
		List<TreePath> newPaths = new ArrayList<TreePath>();
		
		for (TreePath tp : tpaths) {
			if (((XMTreeNode)tp.getParentPath().getLastPathComponent()).getName().equals("User Files")) {
				newPaths.add(tp);
			}
			else {
				XMTreeNode node = (XMTreeNode)tp.getLastPathComponent();
				List<Role> rolesNames = RoleCollection.getRolesForCurrentFolder(node);
				for (Role roleName : rolesNames) {
					if (roleName.equals(role)) {
						newPaths.add(tp);
						// Stopping at the first match adds each path at most once.
						break;
					}
				}
			}
		}
		return FolderPaths.getPathIdsAndNames(newPaths);
	}

	/**
	 * Starts from the list AssetInformation returns and appends each custom field id for the role,
	 * type value 2 and locale language that is not already in it. Example: [5, 7] merged with [7,
	 * 9] gives [5, 7, 9].
	 */
	private List<Integer> getCustomFieldsIdsToDisplay(Role role) {
		AssetInformation ai = new AssetInformation();
		List<Integer> cfIds = ai.getInvCustomFields();
		Integer cfId = null;
		
		CustomFieldCollection cfc = 
			AirportContext.context().getCustomFieldManager().getAllCustomFields(
					role, Integer.valueOf(2), RM.getLocale().getLanguage());
		// With no collection, the starting list is returned unchanged.
		if (cfc != null) {
			Enumeration<CustomField> cfToDisplay = Collections.enumeration(cfc.getCustomFields());
			while (cfToDisplay.hasMoreElements()) {
				cfId = cfToDisplay.nextElement().getId();
				if (cfIds.indexOf(cfId) < 0) {
					cfIds.add(cfId);
				}
			}
			return cfIds;
		}
		return cfIds;
	}

}
