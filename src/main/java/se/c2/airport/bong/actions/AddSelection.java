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
import se.c2.business.selection.Selection;
import se.c2.business.util.SWDate;
import se.c2.exceptions.user.ExpiredSessionException;
import se.c2.util.resources.RM;
import se.c2.web.actions.NavigableAction;
import se.c2.web.preview.actions.NavigationContext;
import se.c2.web.results.util.NavigationData;
import se.c2.web.util.DateUtils;

/**
 * Action-class saving the active selection as a user selection.
 */

public class AddSelection extends NavigableAction {


    /** {@inheritDoc} */
    @Override public ActionForward process(ActionMapping mapping, ActionForm form,
	    HttpServletRequest request, HttpServletResponse response)
	    throws ServletException, IOException {

	/* Get the action name and indicate which action to execute. */
	String actionName = request.getParameter("actionName");

	/*
	 * Get information about the selection which to make a selection out of.
	 */
	Selection selection = engine.getActiveSelection();

	/* Create and initialize the navigation context. */
	NavigationContext navigationContext = createNavigation("Results",
		selection, new NavigationData(selection.getSize()));

	/* Update the session with the current information. */
	navigationContext.setSessionAttributes(request);

	if ("save".equals(actionName)) {
	    saveUserSelection(request, mapping);
	    return mapping.findForward("loadSelections");
	} else {
	    handleNavigation(request);
	}

	/* Return success. */
	return mapping.findForward("success");
    }

    /**
     * Archiving the active selections and clearing it. Creates a list to update the
     * screen with.
     *
     * @param request
     *            Container for the requested information.
     * @param mapping
     *            Mapping-class relating to this action-class.
     * @throws ExpiredSessionException
     *             The user needst to be logged in and have an active session.
     * @throws IllegalArgumentException
     *             Thrown if an incorrect date format is given.
     */
    private ActionForward saveUserSelection(HttpServletRequest request, ActionMapping mapping)
	    throws ExpiredSessionException, IllegalArgumentException {

	/* Get the currently active selection id. */
	Selection selection = engine.getActiveSelection();
	Session session = engine.getSession();

	/* Get user archived selection and its content. */
	UserSelections selectionObj = createUserSelection(session, selection, request);
	
	try {
	    /* Insert the user selection into the database. */
	    AirportContext.context().getUserSelectionsManager().insert(selectionObj);

	    /* Clear the active selection. */
	    selection.clearAssets();
	} catch (Exception e) {
	    request.setAttribute("errorMsg", RM.getString("GUI_Selection", "cannot_save"));
	}
	
	/* Get the list of its selections. */
	List<UserSelections> list = AirportContext.context().getUserSelectionsManager().getUserSelections(
		session.getUser().getLogin());

	/* Set the list to the attribute to later get the display. */
	request.setAttribute("SelectionsList", list);

	return mapping.findForward("back");
    }

    /**
     * Gets information to be able to create a user selection and what selection
     * ID to archive.
     *
     * @param session
     *            Container for the active user information.
     * @param selection
     *            Container for the selection information.
     * @param request
     *            Container for the requested information.
     * @return The user information for the saved user selection.
     * @throws IllegalArgumentException
     *             Thrown if the date admin has to input is in the wrong format.
     */
    private UserSelections createUserSelection(Session session, Selection selection, 
	    HttpServletRequest request) throws IllegalArgumentException {

	/* For the management of the user. */
	UserSelections selectionObj = new UserSelections();

	/* Get the field expiration date. */
	String endDate = request.getParameter("expireDate").trim();
	String dateFormat = request.getParameter("dateFormat").trim();

	/* And its information. */
	SWDate expireDate = DateUtils.parseDate(endDate, dateFormat);
	selectionObj.setExpireDate(expireDate);
	selectionObj.setLogin(session.getUser().getLogin());
	selectionObj.setAssets(selection.getAssetIds());

	/* The name of the selection and created by who. */
	selectionObj.setName(Strings.nullToEmpty(request.getParameter("nameValue")).trim());
	selectionObj.setCreatedBy(Strings.nullToEmpty(request.getParameter("createValue")).trim());

	return selectionObj;
    }
}
