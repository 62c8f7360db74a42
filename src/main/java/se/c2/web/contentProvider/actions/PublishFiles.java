/*
 * Struts action that copies every asset in the engine's active selection into each folder listed
 * in the comma-separated destinationPath request parameter and sets custom field 300 to "3" on
 * those assets. It also starts one PublishThread per folder to mail the uploaders. Uploaders are
 * read from custom field 93 and looked up through the user manager. After all folders, the active
 * selection is cleared and the request forwards to "success".
 */
package se.c2.web.contentProvider.actions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.AirportContext;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.user.User;
import se.c2.business.hierarchy.FileLibraryAdmin;
import se.c2.business.hierarchy.HierarchyException;
import se.c2.exceptions.user.SessionException;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;

public class PublishFiles extends EngineAction {

	@Override
	@SuppressWarnings({ "unchecked" })
	public ActionForward process(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws ServletException, IOException {

		// Keyed by uploader login and kept across folders, so each uploader is added to a mail
		// list at most once per request.
		Map<String, String> alreadyAddedUsers = new HashMap<String, String>();
		List<User> usersToInform = new ArrayList<User>();

		// Get a File handler instance.
		FileLibraryAdmin fla = null;
		try {
			fla = new FileLibraryAdmin();
		} catch (HierarchyException e) {
			throw e;
		}

		String destinationPath = request.getParameter("destinationPath");

		String[] folders = destinationPath.split(",");

		for (String folderId : folders) {
			// Keeps the part after the last dot, so "12.34.567" becomes "567"; a dot at index 0 is
			// left in place.
			if (folderId.lastIndexOf('.') > 0) {
				folderId = folderId.substring(folderId.lastIndexOf('.') + 1, folderId.length());
			}
			try {
				User sender = AirportContext.context().getUserManager().getUser(engine.getUserName());

				Collection<Asset> assets = engine.getActiveSelection().getAssets().getAssets();
				for (Asset asset : assets) {
					String insertedBy = asset.getCustomFieldValue(93);

					if (alreadyAddedUsers.get(insertedBy) == null) {
						alreadyAddedUsers.put(insertedBy, insertedBy);
						usersToInform.add(AirportContext.context().getUserManager().getUser(insertedBy));
					}

					// A non-numeric folder id throws NumberFormatException here, which is caught
					// below. That folder then gets no mail thread, and the loop moves on to the
					// next folder.
					fla.copySingleAsset(asset.getAssetId(), Integer.parseInt(folderId));
					if (asset.getCustomFieldValue(300) == null) {
						asset.insertCFValue("Free", 300, "3");
					} else if (!asset.getCustomFieldValue(300).equals("3")) {
						asset.setCustomFieldValue(300, "3");
					}

				}
				PublishThread pt = new PublishThread(sender, usersToInform, assets, RM.getClientName());
				pt.start();
				// A fresh list is made for each folder, since the thread just started keeps a
				// reference to the previous one.
				usersToInform = new ArrayList<User>();

				clearSessionAttributes(request.getSession());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		// Runs once after all folders, even if some folder ids failed to parse.
		try {
			engine.getActiveSelection().clearAssets();
		} catch (SessionException ex) {
			ex.printStackTrace();
		}
		return actionMapping.findForward("success");
	}

	private void clearSessionAttributes(HttpSession session) {
		session.removeAttribute("modeContentProvider");
		session.removeAttribute("cfMode");
		session.removeAttribute("SEassets"); // SE json tag
		session.removeAttribute("SEaseetInfo"); // SE json tag
		session.removeAttribute("SEactiveSelIndex");
		session.removeAttribute("selectionAssets");
		session.removeAttribute("path");
		session.removeAttribute("folderPath");
		session.removeAttribute("searchInSubFolders");
		session.removeAttribute("folderNode");
		session.removeAttribute("assets");
	}
}
