package se.c2.business.mail;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;

import org.apache.velocity.VelocityContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.entity.user.Session;

import se.c2.business.entity.user.User;
import se.c2.util.resources.RM;
import se.c2.web.uploadselection.FileInfo;

/**
 * The mails the application sends to its users. Each has a template and a subject in the Mail
 * bundle (&lt;kind&gt;.template, &lt;kind&gt;.subject) and comes from Settings/FromEMail unless a sender is given.
 */
public class MailFacade {

    private static final Logger logger = LoggerFactory.getLogger(MailFacade.class);

    private final Session session;

    public MailFacade() {
        this(null);
    }

    /** Mails on behalf of the session's user. */
    public MailFacade(Session session) {
        this.session = session;
    }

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

    /** Tells the user which uploaded files were inserted and which failed. */
    public void sendUploadConfirmationEmail(String login, List<FileInfo> files, Map<String, String[]> parameters,
            List<String> problems) throws MessagingException {
        sendUpload("upload", AirportContext.context().getUserManager().getUser(login).getEmail(), login, files, problems);
    }

    /** Tells the administrator (Settings/AdminEMail) which files the user inserted and which failed. */
    public void sendUploadConfirmationEmailAdmin(String login, List<FileInfo> files, Map<String, String[]> parameters,
            List<String> problems) throws MessagingException {
        sendUpload("uploadAdmin", RM.getString("Settings", "AdminEMail"), login, files, problems);
    }

    private void sendUpload(String kind, String to, String login, List<FileInfo> files, List<String> problems)
            throws MessagingException {
        VelocityContext context = new VelocityContext();
        context.put("login", login);
        context.put("files", files);
        context.put("problems", problems);
        send(kind, RM.getString("Settings", "FromEMail"), to, context);
    }

    /**
     * Tells the user toLogin that the session's user (named sender) handed it the files with the message,
     * or with toSender, tells the session's user that they were handed on; a failure is logged.
     */
    public void noRightsForUploadEmail(boolean toSender, List<FileInfo> files, String sender, String toLogin, String message) {
        User to = toSender ? session.getUser() : AirportContext.context().getUserManager().getUser(toLogin);
        VelocityContext context = new VelocityContext();
        context.put("files", files);
        context.put("sender", sender);
        context.put("receiver", toLogin);
        context.put("message", message == null ? "" : message);
        try {
            send(toSender ? "uploadHandedOn" : "uploadHandedTo", RM.getString("Settings", "FromEMail"), to.getEmail(), context);
        } catch (MessagingException e) {
            logger.error("No mail about handed-on files to " + to.getLogin(), e);
        }
    }

    private void send(String kind, String from, String to, List<User> users, boolean sendPassword) throws MessagingException {
        VelocityContext context = new VelocityContext();
        context.put("users", users);
        context.put("sendPassword", sendPassword);
        send(kind, from, to, context);
    }

    private void send(String kind, String from, String to, VelocityContext context) throws MessagingException {
        context.put("applicationName", RM.getString("GUI_Login", "AirportLogin.ApplicationName"));
        TemplateMail mail = new TemplateMail(RM.getString("Mail", kind + ".template"));
        mail.setContext(context);
        mail.setFrom(from);
        mail.setSubject(RM.getString("Mail", kind + ".subject"));
        mail.addTo(to);
        mail.send();
    }
}
