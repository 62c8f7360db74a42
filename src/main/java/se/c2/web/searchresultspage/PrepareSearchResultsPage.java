/*
 * Fills the request, session and page attributes that the search results page reads, using state
 * an earlier action left in the session. If a folder path is stored and the request is not marked
 * as a quick search, the title, header text and task come from the folder node. With no folder
 * path, a generic search-results header is used. The navigation data decides whether the subfolder
 * link and the empty-result messages appear. One-shot session flags are removed once read, so they
 * affect only one render.
 */
package se.c2.web.searchresultspage;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

import se.c2.business.entity.tree.XMTreeNode;
import se.c2.business.entity.user.Session;
import se.c2.business.entity.user.role.Role;
import se.c2.business.entity.user.role.RoleCollection;
import se.c2.business.selection.SelectionFacade;
import se.c2.engine.Engine;
import se.c2.util.resources.RM;
import se.c2.web.results.util.NavigationData;
import se.c2.web.util.WebRightsMap;

public class PrepareSearchResultsPage {

	public static void prepare(HttpServletRequest request, PageContext pageContext) {
	
		HttpSession session = request.getSession();
		
		String pageName = "Results";
		String onLoad = "top.navFrame.setChosen('results');top.frames['leftFrame'].window.getFolderMenu();";
		String folderPath = (String)session.getAttribute("folderPath");
		XMTreeNode folderNode = (XMTreeNode)session.getAttribute("folderNode");
		String contextId = (String)session.getAttribute("contextId");
		String whoToCall = (String)session.getAttribute("whoToCall");
		boolean enableSearchInSubFolders = Boolean.TRUE.equals(session.getAttribute("searchInSubFolders"));
		Engine engine =  (Engine)request.getSession().getAttribute("engine");
		String folderName = "";
		String task="";
		// Defaults the page size to 20 only when no earlier choice exists, so a size the user
		// already picked is kept.
		if ( (String)session.getAttribute("assetsXPage") == null ) {
			session.setAttribute("assetsXPage", "20");
		}
	
		// The navigation lookup key joins the caller and context ids, so it only matches data
		// stored under the same pair.
		NavigationData navigation = (NavigationData)session.getAttribute(whoToCall + contextId + "Navigation");

		if ( folderPath != null ) {
			String fromQuickSearch = request.getParameter("quickSearch");

			// With quickSearch=true this whole branch is skipped, leaving pageTitle, headerInfo
			// and task unset for a folder-scoped quick search.
			if (fromQuickSearch == null || ! fromQuickSearch.equals("true")) {
				// Backslashes are doubled before quotes are escaped; in the other order, the
				// backslash added before each quote would be doubled too and the quote would end
				// the JavaScript string.
				onLoad += "top.browserController.updatePath('" + folderPath.replace("\\", "\\\\").replace("'", "\\'") + "');";
				String subFolder = (String)request.getAttribute("subFolder");
				if(folderNode != null){
					folderName = folderNode.getName();
				}
				
				if ( subFolder != null && subFolder.equals("true") ) {
					folderName += " " + RM.getString("Folders", "subFoldersMsg");
				}

				request.setAttribute("pageTitle", folderName);
				String folderDesc="";
				if(folderNode!=null){
					folderDesc = folderNode.getDescription();
				}
				
				// The subfolder link is offered only when subfolders are not already searched, the
				// folder has children and the current result count is above zero.
				if ( ! enableSearchInSubFolders && folderNode != null && folderNode.getChildCount() != 0 && navigation != null && navigation.getTotalItems() != 0  ) {
					folderDesc += "<br><br><a href=\"processSearch.do?searchMode=subFolder\" class=\"link4\">"+ RM.getString("Folders","viewSubFoldersMsg") + "</a><br>";
				}

				task="searchresult";
				
				request.setAttribute("headerInfo", folderDesc.replaceAll("\n", "<br>"));
				request.setAttribute("task", task);
				session.setAttribute("taskFolderAdmin", task);
				session.setAttribute("taskPathSelected", task);
			}
		} else {
			task="searchresultmore";
			request.setAttribute("pageTitle","Search results");
			request.setAttribute("headerInfo", RM.getString("GUI_Search", "searchResultHeaderInfo"));
			session.setAttribute("displayTask","true");
			request.setAttribute("task","searchresultmore");
			session.setAttribute("taskFolderAdmin",task);
		}

		String noFilesToRemove = (String)request.getAttribute("noValidFilesToRemove");

		if ( "true".equals(noFilesToRemove) ) {
			onLoad += "alert('" + RM.getString("GUI_removeAssetFromFolder", "NoMatchingFiles.Text") + "')";
		}
		
		request.setAttribute("pageName", pageName);
		request.setAttribute("onLoad", onLoad);
		request.setAttribute("listName", "searchResult");
		session.setAttribute("return", "results.do");
		
		// An empty result replaces the header set above with the plain folder description, so it
		// drops the subfolder link or the generic search header.
		if (navigation != null && navigation.getTotalItems() == 0) {
			String folderDesc="";
			if(folderNode!=null){
				folderDesc = folderNode.getDescription();
			}
			request.setAttribute("headerInfo", folderDesc.replaceAll("\n", "<br>"));
			pageContext.setAttribute("errorMsg", RM.getString("GUI_Search", "emptySearch"));
			pageContext.setAttribute("message", RM.getString("GUI_Search", "searchIndicationsMsg"));
		}
		session.removeAttribute("whoIam");

		// The updateBasket flag is consumed here, so the basket refresh is requested on a single
		// render only.
		if ( session.getAttribute("updateBasket") != null && ((String)session.getAttribute("updateBasket")).equals("1") ) {
			session.removeAttribute("updateBasket");
			request.setAttribute("updateBasket", true);
		}

		if ( WebRightsMap.hasRightTo("userHome.do") && folderNode != null) {
			String roleAccessList = "";
			List<Role> rolesNames = RoleCollection.getRolesForCurrentFolder(folderNode);
			for(Role roleName : rolesNames){
				String tmpRole = RM.getString("RoleAdministration", roleName.getName());
				roleAccessList += tmpRole + ", ";
			}
			if(!roleAccessList.isEmpty()){
				// Cuts at the last comma to drop the trailing separator, e.g. "Admin, Editor, "
				// becomes "Admin, Editor".
				request.setAttribute("roleAccessList", roleAccessList.substring(0, roleAccessList.lastIndexOf(",")));
			}
		}
		Session currentSession = engine.getSession();
		SelectionFacade selectionFacade = new SelectionFacade();
		// Runs on every call, whichever branch above was taken.
		selectionFacade.switchSelection(currentSession, 1);
		
		if(session.getAttribute("modeContentProvider") != null ){
			session.removeAttribute("modeContentProvider");
			request.setAttribute("comeFromCP", true);
		}else {
			request.setAttribute("comeFromCP", false);
		}
		
	}

}
