/*
 * Handles the submitted edit-user form: after the edit right is checked, the request fields become
 * a map, UserFacade builds the User from it, and a personal folder is ensured for users that have
 * a parent. If the fields validate, processValidRequest saves the user, rewrites its IP ranges and
 * sets the result message. Both methods write to the same request attributes the page reads back.
 * User and password errors forward to "errorSysUsr", a mail failure still forwards to "success",
 * and encoding or number errors forward to "fatalError".
 */
package se.c2.web.user.actions;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;

import javax.mail.MessagingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.AirportContext;
import se.c2.business.entity.tree.TreeModelFactory;
import se.c2.business.entity.tree.XMTreeNode;
import se.c2.business.entity.user.Session;
import se.c2.business.entity.user.User;
import se.c2.business.entity.user.UserFacade;
import se.c2.business.entity.user.anonymoususer.AnonymousUser;
import se.c2.business.util.RequestParametersConvertor;
import se.c2.exceptions.login.ChangePasswordException;
import se.c2.exceptions.user.InvalidUserNameException;
import se.c2.exceptions.user.UserException;
import se.c2.util.resources.RM;
import se.c2.web.folder.administration.actions.FolderSimplifier;
import se.c2.web.user.util.UserAdminUtilities;
import se.c2.web.util.WebRightsMap;

public class ProcessEditUser extends EditUserList {

    @Override
    public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String oldLogin = "";
        UserFacade userFacade = new UserFacade();
        String map = "errorSysUsr";

        if (!WebRightsMap.hasRightTo("editUserList.do")) {
            return mapping.findForward("noAccess");
        }

        try {
            Session session = engine.getSession();
            oldLogin = request.getParameter("OLD_LOGIN");
            // An empty OLD_LOGIN field is turned into null, so getUser and the map never receive
            // an empty string for the login.
            if (oldLogin != null && oldLogin.isEmpty()) {
                oldLogin = null;
            }
            Map<String, String> userData = RequestParametersConvertor.loadUserInformation(request);
            // This overwrites any "login" value read from the request with the old login. The same
            // map object is stored as "userParams", so the page shows this value.
            userData.put("login", oldLogin);
            request.setAttribute("userParams", userData);
            map = "errorSysUsr";
            String lockedUser = request.getParameter("locked");
            // Only the exact value "checked" locks the user; a missing parameter means unlocked.
            boolean isUserLocked = (lockedUser != null && lockedUser.equals("checked"));
            User user = userFacade.getUser(oldLogin, true, false, isUserLocked, userData);

            // The folder step needs both a parent user and a non-empty "userFilesFolder" setting.
            // A non-numeric setting throws NumberFormatException, which forwards to "fatalError".
            // This runs before validation, so the folder can exist even when the edit is rejected.
            if (user.getParentUser() != null && !RM.getString("UserFamilySupport", "userFilesFolder").isEmpty()) {
                XMTreeNode rootNode = TreeModelFactory.getInstance(Integer.parseInt(RM.getString("UserFamilySupport", "userFilesFolder")), "Asset");
                // The folder is created only when the root has no child with the user's login, so
                // repeated edits do not add duplicates.
                if (rootNode.getChild(user.getLogin()) == null) {
                    FolderSimplifier fs = new FolderSimplifier(request.getSession());
                    fs.newFolder(rootNode, user.getLogin());
                }
            }


            // When validation fails, nothing is saved and no message is set, yet the flow still
            // forwards to "success".
            if (userFacade.validateUserFields(user)) {
                processValidRequest(request, user, userData, session);
            }

            request.setAttribute("toAdmin", "CM_ADMIN");
            return mapping.findForward("success");
        } catch (InvalidUserNameException iue) {
            iue.printStackTrace();
            request.setAttribute("errorMsg", RM.getString("Exceptions", iue.getCode()));
            return mapping.findForward(map);
        } catch (UserException | ChangePasswordException e) {
            e.printStackTrace();
            request.setAttribute("errorMsg", RM.getString("Exceptions", e.getCode()));
            return mapping.findForward(map);
        } catch (MessagingException me) {
            // Mail is sent only after updateUser, so the edit is already stored when this is
            // reached; that is why the forward is "success".
            me.printStackTrace();
            request.setAttribute("errorMsg", RM.getString("UserAdmin", "newUsrMailErrorMsg","The user has been created but the e-mail couldn't be sent"));
            return mapping.findForward("success");
        } catch (UnsupportedEncodingException | NumberFormatException e) {
            e.printStackTrace();
            String errorMsg = RM.getString("Error", "errorMessage");
            request.setAttribute("errorMsg", errorMsg);
            return mapping.findForward("fatalError");
        }
    }


    /**
     * Collects the IP range rows from the form, saves the user, then replaces the stored rows for
     * anonymous users. Finally it sends mail if requested and sets "message".
     */
    private void processValidRequest(HttpServletRequest request, User user, Map<String, String> userData, Session session) throws UnsupportedEncodingException, MessagingException, UserException {
        ArrayList<AnonymousUser> list = new ArrayList<>();
        AnonymousUser userAnon = null;

        boolean allEmpty = true;

        // Check if table exist
        if (AirportContext.context().getAnonymousUserManager().checkTableExist()) {
            request.setAttribute("anonEnabled", true);
            String[] ipfrom = request.getParameterValues("ipfrom");
            String[] ipto = request.getParameterValues("ipto");
            if (ipfrom == null || ipto == null) {
                //Nothing to Do;
            } else {
                for (int i = 0; i < ipfrom.length; i++) {
                    userAnon = new AnonymousUser(user.getLogin());
                    if (!"".equals(ipfrom[i])) {
                        allEmpty = false;
                    }
                    userAnon.setIpaddressFrom(ipfrom[i]);
                    userAnon.setIpaddressTo(ipto[i]);
                    list.add(userAnon);
                }
            }
            // "anonList" is set even when no rows were sent, so the form can redisplay the rows it
            // got.
            request.setAttribute("anonList", list);
        }

        UserFacade.updateUser(user);

        if (AirportContext.context().getAnonymousUserManager().checkTableExist()) {
            // Update Ip Addresses
            if (user.getAnonymousUser() == 1) {
                AirportContext.context().getAnonymousUserManager().deleteUser(user.getLogin());
                for (AnonymousUser anonymousUser : list) {
                    AirportContext.context().getAnonymousUserManager().createUser(anonymousUser.getLogin(), anonymousUser.getIpaddressFrom(), anonymousUser.getIpaddressTo());
                    // When every "from" field is blank, only the first pair is written, so three
                    // blank rows become one createUser call.
                    if (allEmpty) {
                        break;
                    }
                }
            }
        }

        String message = "";
        String sendMail = userData.get("sendMail");
        if (sendMail != null && sendMail.equals("checked")) {
            User user2 = session.getUser();
            // The logged-in session user's name and e-mail are passed to the mail helper in "edit"
            // mode.
            UserAdminUtilities.processSendMail(user2.getName(), user2.getEmail(), request, user, "edit");
            message = RM.getString("UserAdmin", "editUsrMailOkMsg");
        } else {
            message = RM.getString("UserAdmin", "editUsrOkMsg");
        }
        request.setAttribute("message", message);
    }
}
