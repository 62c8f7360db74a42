/*
 * Creates a user from the new-user form. The order is: check the right, publish config flags and
 * the assignable roles, read the form into a map, and collect the IP range rows. Then it creates
 * the user and its folder, stores the IP rows for anonymous users, and optionally sends mail.
 * setAnonymousAccess fills the caller's list in place and returns the allEmpty flag, which the
 * store loop uses afterwards. Name, password and role errors forward to "errorSysUsr". A mail
 * failure after creation forwards to "success", and an expired session or encoding error forwards
 * to "fatalError".
 */
package se.c2.web.user.actions;

import com.google.common.base.Strings;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.mail.MessagingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.entity.tree.TreeModelFactory;
import se.c2.business.entity.user.Session;
import se.c2.business.entity.user.User;
import se.c2.business.entity.user.UserFacade;
import se.c2.business.entity.user.anonymoususer.AnonymousUser;
import se.c2.business.entity.user.role.Role;
import se.c2.business.util.RequestParametersConvertor;
import se.c2.exceptions.login.ChangePasswordException;
import se.c2.exceptions.user.ExpiredSessionException;
import se.c2.exceptions.user.FatalRoleException;
import se.c2.exceptions.user.InvalidUserNameException;
import se.c2.exceptions.user.UserException;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;
import se.c2.web.user.util.UserAdminUtilities;
import se.c2.web.util.WebRightsMap;

public class ProcessNewUser extends EngineAction {

    /**
     * The logger is keyed to EditUserList's class name, so this action's debug output appears
     * under that name.
     */
    private static final Logger logger = LoggerFactory.getLogger(EditUserList.class.getName());

    @Override
    public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        if (!WebRightsMap.hasRightTo("newUser.do")) {
            return mapping.findForward("noAccess");
        }

        // Both flags default to "" when unset and are copied to the request for the page.
        String enableSelectCriteria = RM.getString("UserAdmin", "enableSelectCriteria", "");
        request.setAttribute("enableSelectCriteria", enableSelectCriteria);
        String enableSelectRole = RM.getString("UserAdmin", "enableSelectRole", "");
        request.setAttribute("enableSelectRole", enableSelectRole);
        String map = "errorSysUsr";
        try {
            UserFacade uf = new UserFacade();
            List<Role> roles = new ArrayList<>();
            Session session = engine.getSession();
            List<String> strRoles = uf.getRolesAccess(session);
            logger.debug("NewUser.Action: GetRolesAccess-" + strRoles);
            // A non-null access list is resolved one role name at a time. A null list falls back
            // to the roles of the collection with id -4. Because "roleCol" is set before the user
            // is created, it is present on every forward reached after this point, including the
            // error ones.
            if (strRoles != null) {
                for (Object strRole : strRoles) {
                    Role role = AirportContext.context().getRoleManager().getRoleInstance((String) strRole);
                    roles.add(role);
                }
            } else {
                roles = AirportContext.context().getRoleManager().getRoleCollection(-4).getRoles();
            }
            request.setAttribute("roleCol", roles);
            String criteria = request.getParameter("criteria");
            if (criteria == null || criteria.isEmpty()) {
                criteria = "login";
            }
        
            boolean isSysUsr = false;
            // nullToEmpty makes a missing "toAdmin" compare as "". Only the exact value "CM_ADMIN"
            // creates a system user.
            String systemUser = Strings.nullToEmpty(request.getParameter("toAdmin"));
        
            if (systemUser.equals("CM_ADMIN")) {
                isSysUsr = true;
            }
        
            Map<String, String> params = RequestParametersConvertor.loadUserInformation(request);
            request.setAttribute("userParams", params);

            ArrayList<AnonymousUser> anonymousUsers = new ArrayList<AnonymousUser>();
        
            boolean allEmpty = true;
            
            if (AirportContext.context().getAnonymousUserManager().checkTableExist()) {
                // allEmpty goes in as true and comes back as the helper's result. Java passes the
                // boolean by value, so the return value is the only way the change reaches this
                // method.
                allEmpty = setAnonymousAccess(request, params, allEmpty, anonymousUsers);
            }

            // The user must exist before its IP rows are stored. createUser also sets "toAdmin",
            // so error forwards raised inside it leave that attribute unset.
            User user = createUser(params, isSysUsr, request, systemUser);

            if (AirportContext.context().getAnonymousUserManager().checkTableExist()) {
                if (user.getAnonymousUser() == 1) {
                    for (AnonymousUser userAnon : anonymousUsers) {
                        AirportContext.context().getAnonymousUserManager().createUser(userAnon.getLogin(), userAnon.getIpaddressFrom(), userAnon.getIpaddressTo());
                        // When every "from" field was blank, only the first pair is stored, so
                        // blank rows produce a single record.
                        if (allEmpty) {
                            break;
                        }
                    }
                }
            }
          
            sendNotifications(params, session, request, user);
            return mapping.findForward("success");
        } catch (InvalidUserNameException | ChangePasswordException | FatalRoleException e) {
            e.printStackTrace();
            request.setAttribute("errorMsg", RM.getString("Exceptions", e.getCode()));
            return mapping.findForward(map);
        } catch (UserException use) {
            use.printStackTrace();
            request.setAttribute("errorMsg", RM.getString("Exceptions", use.getCode()));
            return mapping.findForward("errorSysUsr");
        } catch (MessagingException me) {
            // The mail is sent last, so the user and its rows already exist; unlike the other
            // branches, no stack trace is printed.
            request.setAttribute("errorMsg", RM.getString("UserAdmin", "newUsrMailErrorMsg", "The user has been created but the e-mail couldn't be sent"));
            return mapping.findForward("success");
        } catch (ExpiredSessionException | UnsupportedEncodingException e) {
            e.printStackTrace();
            String errorMsg = RM.getString("Error", "errorMessage");
            request.setAttribute("errorMsg", errorMsg);
            return mapping.findForward("fatalError");
        }
    }

    /**
     * Builds one AnonymousUser per submitted ipfrom/ipto pair, matched by index. Each is keyed by
     * the form's "login" value because the User does not exist yet. The rows are appended to the
     * caller's list and published as "anonList". The method returns false once any ipfrom entry is
     * non-empty, otherwise it returns the flag it was given.
     */
    private boolean setAnonymousAccess(HttpServletRequest request, Map<String, String> params, boolean allEmpty, ArrayList<AnonymousUser> anonymousUsers) {
        request.setAttribute("anonEnabled", true);
        String[] ipfrom = request.getParameterValues("ipfrom");
        String[] ipto = request.getParameterValues("ipto");
        if (ipfrom == null || ipto == null) {
            //Nothing to Do;
        } else {
            for (int i = 0; i < ipfrom.length; i++) {
                AnonymousUser userAnon = new AnonymousUser(params.get("login"));
                if (!"".equals(ipfrom[i])) {
                    allEmpty = false;
                }
                userAnon.setIpaddressFrom(ipfrom[i]);
                userAnon.setIpaddressTo(ipto[i]);
                anonymousUsers.add(userAnon);
            }
        }
        request.setAttribute("anonList", anonymousUsers);
        return allEmpty;
    }

    /**
     * Creates the user through UserFacade, then its folder. Only after both succeed does it set
     * "toAdmin" to the raw parameter, which may be "".
     */
    private User createUser(Map<String, String> params, boolean isSysUsr, HttpServletRequest request, String systemUser)
            throws FatalRoleException, ChangePasswordException, UserException {
        UserFacade userFacade = new UserFacade();
        User user = userFacade.createUser(params, isSysUsr);
        TreeModelFactory treeFactory = new TreeModelFactory();
        treeFactory.createUserFolder(user);
        request.setAttribute("toAdmin", systemUser);
        return user;
    }

    /**
     * Sends mail in "new" mode from the session user only when "sendMail" is exactly "checked". A
     * missing value is treated as "". It sets the matching success message, and a
     * MessagingException propagates to the caller.
     */
    private void sendNotifications(Map<String, String> params, Session session, HttpServletRequest request, User user)
            throws UnsupportedEncodingException, MessagingException {
        String message = "";
        String sendMail = Strings.nullToEmpty(params.get("sendMail"));
        if (sendMail.equals("checked")) {
            UserAdminUtilities.processSendMail(session.getUser().getName(), session.getUser().getEmail(), request, user, "new");
            message = RM.getString("UserAdmin", "newUsrMailOkMsg");
        } else {
            message = RM.getString("UserAdmin", "newUsrOkMsg");
        }
        request.setAttribute("message", message);
    }
}
