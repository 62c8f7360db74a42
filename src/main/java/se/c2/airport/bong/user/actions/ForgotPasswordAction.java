/*
 * Handles a forgotten-password request from an anonymous form. The single login field may hold a
 * username or an email. The action gathers every user whose email matches, plus the user whose
 * login matches, and emails each non-guest user the password to the address on their account. If
 * the field is blank or nobody matches, it forwards to "error" with a localized message. Otherwise
 * it forwards to "success", even when every match was skipped as a guest.
 */
package se.c2.airport.bong.user.actions;

import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.entity.user.User;
import se.c2.business.entity.user.UserManager;
import se.c2.util.resources.RM;
import se.c2.web.actions.AnonymousAction;
import se.c2.web.login.forms.ForgotPwdForm;

/**
 * Action class that sends passwords by email to the users matching a given username or email.
 */
public class ForgotPasswordAction extends AnonymousAction {

    private static Logger logger = LoggerFactory.getLogger(ForgotPasswordAction.class);

    @Override
    public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException {

        // The form is cast to ForgotPwdForm, so a form of any other type throws
        // ClassCastException.
        final String usernameOrEmail = getUsernameOrEmail(form);
        Set<User> users = searchForUsersWithEmail(usernameOrEmail);

        if (users.isEmpty()) {
            return userNotFound(usernameOrEmail, req, mapping);
        }
        sendPasswords(users);
        return mapping.findForward("success");
    }

    private String getUsernameOrEmail(ActionForm form) {
        ForgotPwdForm fp = (ForgotPwdForm) form;
        final String usernameOrEmail = fp.getLogin();
        logger.debug(". usernameOrEmail: " + usernameOrEmail);
        return usernameOrEmail;
    }

    private Set<User> searchForUsersWithEmail(final String usernameOrEmail) {
        // A TreeSet orders users by their compareTo and drops entries that compare equal. A user
        // found both by email and by login is therefore mailed once.
        Set<User> users = new TreeSet<User>();
        // Blank input (null, empty or whitespace) skips both lookups and returns an empty set,
        // which leads to the error page.
        if (!StringUtils.isBlank(usernameOrEmail)) {
            //searching usernames with given email
            List<User> usersByEmail = UserManager.getUsersByEmail(usernameOrEmail).getUsers();
            users.addAll(usersByEmail);
            //searching user with given username
            User userByLogin = AirportContext.context().getUserManager().getUser(usernameOrEmail);
            if (userByLogin != null) {
                users.add(userByLogin);
            }
        }
        return users;
    }

    private ActionForward userNotFound(final String usernameOrEmail, HttpServletRequest req, ActionMapping mapping) {
        logger.debug("No users found with email: " + usernameOrEmail);
        req.setAttribute("errorMsg", RM.getString("GUI_Error", "forgotPwdError"));
        return mapping.findForward("error");
    }

    private void sendPasswords(Set<User> users) {
        logger.debug("Users found with the given email: " + users.size());
        for (User user : users) {
            // Users with no airport role, or with a guest role, are skipped without any message.
            if (user.getAirportRole() != null && !user.getAirportRole().isGuest()) {
                // The mail goes to the address stored on the user, not to the value typed into the
                // form.
                UserManager.sendPasswordByEmail(user, user.getEmail());
            }
        }
    }
}
