/*
 * Deletes upload assets named on the page, then prepares the file-tools view. The ActionName
 * parameter picks between deleting the selected assets and the corrupt ones, and a database
 * failure ends at the error forward. When the session is in product-wizard mode, the folder named
 * by the path parameter is resolved so the view can show it.
 */
package se.c2.web.insert.actions;

import com.google.common.base.Strings;

import java.io.IOException;
import java.sql.SQLException;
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
import se.c2.business.entity.user.Session;
import se.c2.business.upload.UploadFacade;
import se.c2.business.util.RequestParametersConvertor;
import se.c2.web.actions.EngineAction;
import se.c2.web.folder.FolderPaths;

public class DeleteInsert extends EngineAction {

	private static final Logger logger = LoggerFactory.getLogger(DeleteInsert.class);

	@Override
	public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		Session session = Session.getSession();
		UploadFacade uploadFacade = new UploadFacade(session);
		Map<String, String[]> webParameters = RequestParametersConvertor.loadAllParameters(request);
		// The ActionName parameter must be present, as its first value is read without a check.
		String action = webParameters.get("ActionName")[0];

		try {
			// Only the exact value DeleteUploadAssets deletes the selected assets; any other value
			// removes the corrupt ones.
			if (action.equals("DeleteUploadAssets")) {
				uploadFacade.deleteSelectedAssets(webParameters);
			} else {
				uploadFacade.deleteCorruptAssets(webParameters);
			}
		} catch (SQLException e) {
			logger.error("Failed to delete selected or corrupt assets", e);
			return mapping.findForward("error");
		}

		HttpSession httpSession = request.getSession();
		String isProdWizard = (String) httpSession.getAttribute("productWizard");

		if (isProdWizard != null) {
			String prodImage = request.getParameter("prodimage");
			String path = request.getParameter("path");

			if ((path != null) && (prodImage != null)) {
				// Any failure here, such as a folder id that is not a number, is only logged, and
				// the view still gets the success forward without the path attributes.
				try {

					String FolderId = FolderPaths.getLastFolderId(path);
					XMTreeNode inode = TreeModelFactory.getInstance(Integer.parseInt(FolderId), "Asset");
					request.setAttribute("path", inode.getPath().toString());
					request.setAttribute("folderPath", FolderPaths.getPathToDisplay(inode.getPath()));
				} catch (Exception e) {

					logger.error("Failed to prepare for file insert: ", e);
				}
			}

		}

		// Script the view runs on load to mark the fileTools entry in the navigation frame as
		// chosen.
		String onLoad = "top.navFrame.setChosen('fileTools');";
		request.setAttribute("onLoad", onLoad);
		request.setAttribute("role", Strings.nullToEmpty(engine.getRole()));

		return (mapping.findForward("success"));
	}

}
