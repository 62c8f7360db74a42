/*
 * Struts action that marks every asset in the active selection either as requested to publish
 * (mode "0") or as rejected (any other mode). It switches the session to selection 2 and stamps
 * each asset's upload status and last update. It then clears the session's content-provider
 * attributes and the previous selection, and starts a RequestPublishThread to send the mail. Users
 * with the editor role are switched to selection 1 afterwards.
 */
package se.c2.web.contentProvider.actions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.user.Session;
import se.c2.business.entity.user.User;
import se.c2.business.selection.Selection;
import se.c2.business.selection.SelectionFacade;
import se.c2.business.util.BusinessConstants;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;
import se.c2.web.contentProvider.include.ContentProviderList;
import se.c2.web.contentProvider.include.VOContentProvider;

public class RequestPublish extends EngineAction {
	private static final Logger logger = LoggerFactory.getLogger(RequestPublish.class.getName());

	/**
	 * Mode value meaning a publish request; RequestPublishThread compares against it as well.
	 */
	static final String PUBLISH = "0";

	@Override
	@SuppressWarnings({ "unchecked" })
	public ActionForward process(final ActionMapping mapping, final ActionForm form, final HttpServletRequest req, final HttpServletResponse res) throws IOException, ServletException {
		HttpSession httpSession = req.getSession();
		Session currentSession = engine.getSession();

		String message = req.getParameter("message");
		if(message != null) {
			// Newlines become HTML line breaks so the message keeps its layout in the mail.
			message = message.replaceAll("\n", "<br/>");
		}
		String mode = req.getParameter("mode");

		logger.debug("RequestPublish message " + message);
		logger.debug("RequestPublish mode " + mode);

		// The content-provider name comes from this session attribute. Without it, the request
		// ends in fatalError before any selection changes.
		if (httpSession.getAttribute("modeContentProvider") == null) {
			return mapping.findForward("fatalError");
		}
		String contentProvider = (String) httpSession.getAttribute("modeContentProvider");

		SelectionFacade selectionFacade = new SelectionFacade();
		// Captured before the switch below, so the assets processed are those of the previously
		// active selection.
		Selection selection = SelectionFacade.getActiveSelection(currentSession);

		//switch to staging selection
		selectionFacade.switchSelection(currentSession, 2);
		Set<Asset> assets = selection.getAssets().getAssets();

		List<Asset> assetsToMail = new ArrayList<Asset>();
		for (Asset asset : assets) {
			if (mode.equals(PUBLISH)) {
				asset.setCustomFieldValue(BusinessConstants.UPLOAD_STATUS, "1"); // Requested to Publish
			} else {
				asset.setCustomFieldValue(BusinessConstants.UPLOAD_STATUS, "2"); // Rejected
			}
			AirportContext.context().getAssetManager().setLastUpdateAndUpdateBy(engine.getUserName(), asset);
			assetsToMail.add(asset);
		}

		clearSessionAttributes(httpSession);
		
		//clear the previously active selection
		selectionFacade.clearSelection(selection);
		
		// Called after the selection was cleared; the mail thread works from assetsToMail, which
		// was filled before that.
		sendPublishRequest(assetsToMail, contentProvider, mode, message);

		setCurrentSelection(currentSession, selectionFacade);

		logger.debug("RequestPublish done ");
		// Set on the request, since the session attribute of the same name was just removed.
		req.setAttribute("cfMode", 1);
		return mapping.findForward("success");
	}


	private void sendPublishRequest(List<Asset> assetsToMail, String contentProvider, String mode, String message) {
		// An empty list starts no thread. In publish mode the provider's user writes to its parent
		// user; otherwise the parent writes to the provider.
		if(assetsToMail.size() > 0){
			VOContentProvider vo = ContentProviderList.createContentProviders(contentProvider);
			List<User> usersToInform = new ArrayList<User>();
			User sender = null;

			if (mode.equals(PUBLISH)) {
				User parentUser = vo.getUser().getParentUser();
				usersToInform.add(parentUser);
				sender = vo.getUser();
			} else {
				sender = vo.getUser().getParentUser();
				usersToInform.add(vo.getUser());
			}

			RequestPublishThread gt = new RequestPublishThread(mode, sender, usersToInform, message, assetsToMail, RM.getClientName());
			gt.start();

		}
	}

	private void clearSessionAttributes(HttpSession httpSession) {
		httpSession.removeAttribute("modeContentProvider");
		httpSession.removeAttribute("cfMode");
		httpSession.removeAttribute("SEassets"); // SE json tag
		httpSession.removeAttribute("SEaseetInfo"); // SE json tag
		httpSession.removeAttribute("SEactiveSelIndex");
		httpSession.removeAttribute("selectionAssets");
		httpSession.removeAttribute("path");
		httpSession.removeAttribute("folderPath");
		httpSession.removeAttribute("searchInSubFolders");
		httpSession.removeAttribute("folderNode");
		httpSession.removeAttribute("assets");
	}

	private void setCurrentSelection(Session currentSession,	SelectionFacade sf) {
		// Only the EDITOR role, ignoring case, is moved to selection 1; other roles stay on
		// selection 2.
		if ("EDITOR".equalsIgnoreCase(engine.getRole())) {
			sf.switchSelection(currentSession, 1);
		}
	}
}
