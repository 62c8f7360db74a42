/*
 * Collects the addresses, subject and text of one message, then send builds a JavaMail MimeMessage
 * and hands it to Transport. The setters only store values, and nothing is checked until send,
 * where each address is parsed as an InternetAddress.
 */
package se.c2.business.mail;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import se.c2.util.resources.RM;

/**
 * A plain-text mail, sent through the SMTP server named in Settings (smtpHost, smtpPort).
 */
public class Mail {

    private final List<String> to = new ArrayList<>();
    private final List<String> cc = new ArrayList<>();
    private String replyTo;
    private String from;
    private String sender;
    private String subject = "";
    private String message = "";

    public void setFrom(String from) {
        this.from = from;
    }

    /** The address that sends the mail for the one in From (the Sender header). */
    public void setSender(String sender) {
        this.sender = sender;
    }

    public void addTo(String address) {
        to.add(address);
    }

    public void addCc(String address) {
        cc.add(address);
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void send() throws MessagingException {
        Properties properties = new Properties();
        // Falls back to localhost and port 2525 when the Settings bundle lacks these keys.
        properties.put("mail.smtp.host", RM.getString("Settings", "smtpHost", "localhost"));
        properties.put("mail.smtp.port", RM.getString("Settings", "smtpPort", "2525"));
        MimeMessage mail = new MimeMessage(javax.mail.Session.getInstance(properties));
        // The From address is parsed first, so a malformed one throws before any recipient is
        // added.
        mail.setFrom(new InternetAddress(from));
        if (sender != null) {
            mail.setSender(new InternetAddress(sender));
        }
        for (String address : to) {
            mail.addRecipient(Message.RecipientType.TO, new InternetAddress(address));
        }
        for (String address : cc) {
            mail.addRecipient(Message.RecipientType.CC, new InternetAddress(address));
        }
        // InternetAddress.parse splits a comma-separated list, so Reply-To may name several
        // addresses; an empty string leaves the header unset.
        if (replyTo != null && !replyTo.isEmpty()) {
            mail.setReplyTo(InternetAddress.parse(replyTo));
        }
        // Subject and body are encoded as UTF-8 so that non-ASCII text is kept.
        mail.setSubject(subject, "UTF-8");
        // a text starting with <html> is sent as HTML
        mail.setText(message, "UTF-8", message.startsWith("<html>") ? "html" : "plain");
        Transport.send(mail);
    }
}
