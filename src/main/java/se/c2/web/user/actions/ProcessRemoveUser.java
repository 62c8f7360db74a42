/*
 * Deletes the users selected on the remove page, then reloads the list. The checked rows are
 * resolved against the "userCol" collection cached in the HTTP session. After the delete, extended
 * data may also be removed, and the collection is rebuilt from the last search and stored back in
 * the session. Folders and anonymous IP rows are cleaned up last. A DeleteUserException forwards
 * to "success" with an error and skips both the refresh and the cleanup.
 */
package se.c2.web.user.actions;

import java.io.IOException;
import java.util.List;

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
import se.c2.business.entity.user.Session;
import se.c2.business.entity.user.UserCollection;
import se.c2.business.entity.user.UserFacade;
import se.c2.business.util.RequestParametersConvertor;
import se.c2.exceptions.user.DeleteUserException;
import se.c2.util.resources.RM;
import se.c2.web.user.list.UserList;
import se.c2.web.util.WebRightsMap;

public class ProcessRemoveUser extends EditUserList {

        private static final Logger logger = LoggerFactory.getLogger(ProcessRemoveUser.class.getName());

        @Override
        public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                        HttpServletResponse response) throws ServletException, IOException {

                logger.debug("ProcessRemoveUser.process() :: About to remove user");
                HttpSession httpSession = request.getSession();
                UserFacade userFacade = new UserFacade();

                if (!WebRightsMap.hasRightTo("removeUserList.do")) {
                        return mapping.findForward("noAccess");
                }

                String criteria = request.getParameter("criteria");

                logger.debug("ProcessRemoveUser.process() :: Criteria were " + criteria);

                // Column flags and colours go into the request here, while RemoveUserList stores
                // them in the session.
                UserList list = new UserList("remove");
                boolean[] fields = list.getFields();

                String enableSelectCriteria = RM.getString("UserAdmin", "enableSelectCriteria", "");
                request.setAttribute("enableSelectCriteria", enableSelectCriteria);

                String enableSelectRole = RM.getString("UserAdmin", "enableSelectRole", "");
                request.setAttribute("enableSelectRole", enableSelectRole);


                request.setAttribute("userList", fields);
                request.setAttribute("colors", UserList.getColors("remove"));

                String actionName = request.getParameter("ActionName");
                
                logger.debug("ProcessRemoveUser.process() :: ActionName = " + actionName);

                String admin = request.getParameter("toAdmin");
                logger.debug("ProcessRemoveUser.process() :: admin = " + admin);
                // The default "login" criterion is only used when the collection is reloaded after
                // the delete.
                if (criteria == null || criteria.isEmpty()) {
                        criteria = "login";
                }

                logger.debug("ProcessRemoveUser.process() :: Criteria were " + criteria);
                String toAdmin = getToAdminValue(admin, actionName);
                // The selection is resolved against the collection cached by the list page, so it
                // must match the rows the user saw.
                UserCollection userCol = (UserCollection) httpSession.getAttribute("userCol");

                logger.debug("ProcessRemoveUser.process() :: UserCol = " + userCol);
                // The roles used for the reload are read from the session returned by the static
                // Session.getSession().
                Session session = Session.getSession();

                List<String> loginList = RequestParametersConvertor.extractSelectedUser(request, userCol);
                logger.debug("ProcessRemoveUser.process() :: Users in loginList = " + loginList.size());
                try {
                        logger.debug("ProcessRemoveUser.process() :: Pre userFacade.delete()");
                        userFacade.deleteUsers(loginList);
                        logger.debug("ProcessRemoveUser.process() :: Post userFacade.delete()");
                        // Reusing "lastSearch" means the reloaded list repeats the previous
                        // search, minus the deleted users.
                        String lSearch = (String) httpSession.getAttribute("lastSearch");
                        
                        //Delete user extended data for content provider.
                        final String isContentProvider = RM.getString("Settings", "ContentProvider");

                        // The ContentProvider setting is compared without regard to case, so
                        // "TRUE" also enables the extended-data delete.
                        if (isContentProvider.equalsIgnoreCase("true")) {
                                userFacade.deleteUserExtendedData(loginList);
                        }
                        
                        List<String> roles = userFacade.getRolesAccess(session);
                        userCol = AirportContext.context().getUserManager().getUserCollection(toAdmin, criteria,
                                        lSearch, roles);
                        // Replacing the cached collection keeps deleted users from being selected
                        // again on the next submit.
                        httpSession.setAttribute("userCol", userCol);
                        if (userCol.isEmpty()) {
                                // "emptyRemove" is reported when no users remain to show after the
                                // delete.
                                String errorMsg = RM.getString("FormOperations", "emptyRemove");
                                request.setAttribute("errorMsg", errorMsg);
                        }
                } catch (DeleteUserException deleteUserException) {
                        // The session collection keeps its old contents here, and no folders or IP
                        // rows are touched.
                        String deleteError = RM.getString("Exceptions", deleteUserException.getCode());
                        request.setAttribute("errorMsg", deleteError);
                        request.setAttribute("toAdmin", toAdmin);
                        return mapping.findForward("success");
                }
                // Folder and IP-row cleanup runs for the whole selection after a successful
                // delete. A NumberFormatException here is only logged.
                try {
                        // This runs after the session list was refreshed, so a failure here does
                        // not affect the displayed list.
                        userFacade.deleteUsersFolder(loginList);
                        if (AirportContext.context().getAnonymousUserManager().checkTableExist()) {
                                for (String login : loginList) {
                                        AirportContext.context().getAnonymousUserManager().deleteUser(login);
                                }
                        }
                } catch (NumberFormatException e) {
                        logger.warn("Could not remove user folders when deleting users." + e);
                }
                // The success message is set even when folder cleanup only logged a warning.
                String msg = RM.getString("UserAdmin", "removeUsrOkMsg");
                request.setAttribute("message", msg);
                request.setAttribute("toAdmin", toAdmin);
                return mapping.findForward("success");
        }

}
