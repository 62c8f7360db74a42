package se.c2.web.notifications;

import java.util.Collections;

import javax.mail.MessagingException;

import org.apache.velocity.VelocityContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.entity.user.User;
import se.c2.business.mail.TemplateMail;
import se.c2.business.publication.Publication;
import se.c2.util.resources.RM;

/**
 * Mails about a publication that is made or changed. Phase "started" (its zip is being made, or
 * it was saved with the same assets) tells the user who published it; phase "ended" (all of it is
 * ready) mails each recipient (the users made for it) the link, its login and the message.
 * Publications that notify no one are left alone.
 */
public class PublicationNotifications {

    private static final Logger logger = LoggerFactory.getLogger(PublicationNotifications.class);

    public void notifyCreation(Publication publication, String phase) {
        notify(publication, "new", phase);
    }

    public void notifyModification(Publication publication, String phase) {
        notify(publication, "edit", phase);
    }

    private void notify(Publication publication, String kind, String phase) {
        if (!publication.isNotifyUser()) {
            return;
        }
        Iterable<User> users = "started".equals(phase)
                ? Collections.singletonList(AirportContext.context().getUserManager().getUser(publication.getEditor()))
                : AirportContext.context().getUserManager().retrieveUsersbyPublicationId(publication.getPublicationId());
        String mailKind = "started".equals(phase) ? "started" : kind;
        for (User user : users) {
            if (user == null || user.getEmail().isEmpty()) {
                continue;
            }
            VelocityContext context = new VelocityContext();
            context.put("publication", publication);
            context.put("user", user);
            context.put("phase", phase);
            context.put("kind", kind);
            context.put("link", RM.getString("Settings", "applicationURL") + "anonymousPublication.do?lang=" + RM.getLanguage()
                    + "&publicationId=" + publication.getPublicationId());
            context.put("applicationName", RM.getString("GUI_Login", "AirportLogin.ApplicationName"));
            TemplateMail mail = new TemplateMail(RM.getString("Mail", "publication." + mailKind + ".template"));
            mail.setContext(context);
            mail.setFrom(RM.getString("Settings", "FromEMail"));
            mail.setSubject(RM.getString("Mail", "publication." + mailKind + ".subject"));
            mail.addTo(user.getEmail());
            try {
                mail.send();
            } catch (MessagingException e) {
                logger.error("No publication mail to " + user.getEmail(), e);
            }
        }
    }
}
