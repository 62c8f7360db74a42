package se.c2.business.mail;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;

import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;

import org.apache.velocity.VelocityContext;

import se.c2.business.entity.user.User;
import se.c2.util.resources.RM;

/**
 * The mails the application sends to its users. Each has a template and a subject in the Mail
 * bundle (&lt;kind&gt;.template, &lt;kind&gt;.subject) and comes from Settings/FromEMail unless a sender is given.
 */
public class MailFacade {

    /** Mails the logins and passwords of the users to the address. */
    public void forgotPwdMail(String to, List<User> users) throws MessagingException {
        send("forgotPwd", RM.getString("Settings", "FromEMail"), to, users, true);
    }

    /** Asks the administrator (Settings/AdminEMail) for new passwords for the users. */
    public void requestForPwdMail(List<User> users) throws MessagingException {
        send("requestForPwd", RM.getString("Settings", "FromEMail"), RM.getString("Settings", "AdminEMail"), users, false);
    }

    /** Tells the user about its account, made or changed (mode "new" or "edit") by the named administrator. */
    public void userAdminNotificationMail(String name, String email, User user, boolean sendPassword, String mode)
            throws MessagingException, UnsupportedEncodingException {
        send("user." + mode, new InternetAddress(email, name, "UTF-8").toString(), user.getEmail(),
                Collections.singletonList(user), sendPassword);
    }

    /** Tells the user about its account, made or changed (mode "new" or "edit"). */
    public void userAdminNotificationMail(User user, boolean sendPassword, String mode) throws MessagingException {
        send("user." + mode, RM.getString("Settings", "FromEMail"), user.getEmail(), Collections.singletonList(user),
                sendPassword);
    }

    private void send(String kind, String from, String to, List<User> users, boolean sendPassword) throws MessagingException {
        VelocityContext context = new VelocityContext();
        context.put("users", users);
        context.put("sendPassword", sendPassword);
        context.put("applicationName", RM.getString("GUI_Login", "AirportLogin.ApplicationName"));
        TemplateMail mail = new TemplateMail(RM.getString("Mail", kind + ".template"));
        mail.setContext(context);
        mail.setFrom(from);
        mail.setSubject(RM.getString("Mail", kind + ".subject"));
        mail.addTo(to);
        mail.send();
    }
}
