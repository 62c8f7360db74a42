package se.c2.business.mail;

import java.util.List;

import javax.mail.MessagingException;

import org.apache.velocity.VelocityContext;

import se.c2.business.entity.user.User;
import se.c2.util.resources.RM;

/**
 * The mails the application sends to its users. Each has a template and a subject in the Mail
 * bundle (&lt;kind&gt;.template, &lt;kind&gt;.subject) and comes from Settings/FromEMail.
 */
public class MailFacade {

    /** Mails the logins and passwords of the users to the address. */
    public void forgotPwdMail(String to, List<User> users) throws MessagingException {
        send("forgotPwd", to, users);
    }

    /** Asks the administrator (Settings/AdminEMail) for new passwords for the users. */
    public void requestForPwdMail(List<User> users) throws MessagingException {
        send("requestForPwd", RM.getString("Settings", "AdminEMail"), users);
    }

    private void send(String kind, String to, List<User> users) throws MessagingException {
        VelocityContext context = new VelocityContext();
        context.put("users", users);
        context.put("applicationName", RM.getString("GUI_Login", "AirportLogin.ApplicationName"));
        TemplateMail mail = new TemplateMail(RM.getString("Mail", kind + ".template"));
        mail.setContext(context);
        mail.setFrom(RM.getString("Settings", "FromEMail"));
        mail.setSubject(RM.getString("Mail", kind + ".subject"));
        mail.addTo(to);
        mail.send();
    }
}
