/*
 * Loads the asset named by the PhotoId parameter and puts it into the session for the index page,
 * together with its folder paths, hard facts and custom fields. process calls setAttributes first,
 * then sets pageName from the request parameter or "Index" when the parameter is missing.
 */
package se.c2.web.index.actions;

import java.io.IOException;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.user.role.Role;
import se.c2.business.hierarchy.FileLibraryAdmin;
import se.c2.business.hierarchy.HierarchyException;
import se.c2.business.util.ServletFacade;
import se.c2.exceptions.user.ExpiredSessionException;
import se.c2.web.actions.EngineAction;
import se.c2.web.folder.FolderPaths;

public class Index extends EngineAction {

	private static final Logger logger = LoggerFactory.getLogger(Index.class.getName());

	@SuppressWarnings("rawtypes")
	@Override
	public ActionForward process(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request,
			final HttpServletResponse response) throws ServletException, IOException {

		final String pageName = request.getParameter("pageName");		
		setAttributes(request);
	
		if (pageName != null) {
			request.setAttribute("pageName", pageName);
		} else {
			request.setAttribute("pageName", "Index");
		}

		return mapping.findForward("success");
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void setAttributes(final HttpServletRequest request) throws ExpiredSessionException {
		final HttpSession httpSession = request.getSession();
		// parseInt throws NumberFormatException for a missing or non-numeric PhotoId, and it is
		// not caught here.
		final int assetId = Integer.parseInt(request.getParameter("PhotoId"));
		
		ServletFacade servletFacade = new ServletFacade(engine.getSession());
		Asset asset = AirportContext.context().getAssetManager().getAsset(assetId);
		httpSession.setAttribute("asset", asset);
		// Needs a logged-in user; an ExpiredSessionException from getUser propagates out of
		// setAttributes.
		Role role = engine.getSession().getUser().getRole();
		try {					
			FileLibraryAdmin fla = new FileLibraryAdmin();
			List<TreePath> tpaths = fla.getTreePaths(asset);
			// The raw tree paths and the id-to-name map built from them are both kept in the
			// session.
			httpSession.setAttribute("folderPathsIds", tpaths);
			Map<String, String> folderPaths = FolderPaths.getPathIdsAndNames(tpaths);
			httpSession.setAttribute("folderPaths", folderPaths);
			
		} catch (HierarchyException e) {			
			e.printStackTrace();
			// A hierarchy failure is rethrown as ExpiredSessionException with the
			// "unreachablePath" key, so callers handle it like a lost session.
			throw new ExpiredSessionException("unreachablePath");
		}
		
		// Hard facts go into the request and custom fields into the session; both are fetched for
		// operation 3 and the user's role.
		List hardFacts = servletFacade.getAssetHFByOperationList(assetId, 3,role);		
		request.setAttribute("hardFacts", hardFacts);
		
		// The facade itself is stored under "sf" so that it outlives this request.
		httpSession.setAttribute("sf", servletFacade);
		List customFields = servletFacade.getOrderedAssetCFByOperationList(assetId, 3, role);
		logger.debug("Index.setAttributes [customFields] ="+customFields);
		httpSession.setAttribute("customFields", customFields);
		
	}

}
