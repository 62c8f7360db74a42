/*
 * Opens the upload page for users who may upload, either directly or as a content provider. It
 * saves every request parameter under the engine session id for later steps, resolves the product
 * wizard's target folder into the HTTP session, and gives editors their content provider folder.
 */
package se.c2.web.insert.actions;

import com.google.common.base.Strings;

import java.io.IOException;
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

import se.c2.business.entity.tree.TreeModelFactory;
import se.c2.business.entity.tree.XMTreeNode;
import se.c2.business.util.RequestParametersConvertor;
import se.c2.util.collectionsmanager.TemporaryRequestKeeper;
import se.c2.web.actions.EngineAction;
import se.c2.web.contentProvider.include.ContentProviderList;
import se.c2.web.contentProvider.include.VOContentProvider;
import se.c2.web.folder.FolderPaths;
import se.c2.web.util.WebRightsMap;

public class Insert extends EngineAction {

	private static final Logger logger = LoggerFactory.getLogger(Insert.class);

	@Override
	public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		logger.debug("Starting Insert.do");
		// The user is sent to noAccess only when both rights are missing; either one alone lets
		// the request through.
		if (!WebRightsMap.hasRightTo("uploadHome.do") && !WebRightsMap.hasRightTo("uploadContentProviderHome.do")) {
			return mapping.findForward("noAccess");
		}

		String sessionId = engine.getSessionId();
		HttpSession httpSession = request.getSession();
		Map<String, String[]> currentParameters = RequestParametersConvertor.loadAllParameters(request);
		// The parameters are kept even when the request carries none, unlike in InsertIndex.
		TemporaryRequestKeeper.keep(sessionId, currentParameters);

		String isProdWizard = (String) httpSession.getAttribute("productWizard");

		if (isProdWizard != null) {
			String prodImage = request.getParameter("prodimage");
			String path = request.getParameter("path");

			if ((path != null) && (prodImage != null)) {
				try {

					// Unlike DeleteInsert, the resolved path goes into the HTTP session, so it
					// outlives this request; only a folder id that is not a number is caught, and
					// any other failure propagates.
					String FolderId = FolderPaths.getLastFolderId(path);
					XMTreeNode inode = TreeModelFactory.getInstance(Integer.parseInt(FolderId), "Asset");
					httpSession.setAttribute("path", inode.getPath().toString());
					httpSession.setAttribute("folderPath", FolderPaths.getPathToDisplay(inode.getPath()));
				} catch (NumberFormatException e) {

					e.printStackTrace();
				}
			}

		}

		String role = Strings.nullToEmpty(engine.getRole());
		request.setAttribute("role", role);

		// The role is compared without regard to case, and a null role was turned into an empty
		// string above, so it never matches.
		if ("EDITOR".equalsIgnoreCase(role)) {
			request.setAttribute("cfMode", "0");
			request.setAttribute("contentProviderPath", getContentProviderPath(httpSession));
		}

		return mapping.findForward("success");
	}

	/**
	 * Looks up the content provider built for the logged-in user's login, records that login in
	 * the session as modeContentProvider, and returns the provider's folder path.
	 */
	private String getContentProviderPath(HttpSession httpSession) {

		String currentUser = engine.getSession().getUser().getLogin();
		VOContentProvider vo = ContentProviderList.createContentProviders(currentUser);
		httpSession.setAttribute("modeContentProvider", currentUser);
		return vo.getFolderPath();
	}

}
