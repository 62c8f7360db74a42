/*
 * Renders its Velocity template into the message text, then sends it as a Mail. The static block
 * configures one engine, shared by every instance, to load templates from the class path with
 * logging off and UTF-8 input. setContext must be called before sending, since the template is
 * merged against that context.
 */
package se.c2.business.mail;

import java.io.StringWriter;

import javax.mail.MessagingException;

import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.context.Context;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.log.NullLogChute;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

/**
 * A mail whose text is a Velocity template on the class path, filled from a context.
 */
public class TemplateMail extends Mail {

    private static final VelocityEngine VELOCITY = new VelocityEngine();

    static {
        VELOCITY.setProperty(RuntimeConstants.RESOURCE_LOADER, "class");
        VELOCITY.setProperty("class.resource.loader.class", ClasspathResourceLoader.class.getName());
        VELOCITY.setProperty(RuntimeConstants.RUNTIME_LOG_LOGSYSTEM_CLASS, NullLogChute.class.getName());
        VELOCITY.setProperty(RuntimeConstants.INPUT_ENCODING, "UTF-8");
        VELOCITY.init();
    }

    private final String template;
    private Context context;

    public TemplateMail(String template) {
        this.template = template;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /** Sends the mail from the template of the language ("mail/x_sv.vm" for "mail/x.vm") where there is one. */
    public void sendLang(String language) throws MessagingException {
        // Only a trailing .vm is replaced. A name without that ending stays unchanged, so the base
        // template is sent.
        String translated = template.replaceFirst("\\.vm$", "_" + language + ".vm");
        send(getClass().getClassLoader().getResource(translated) != null ? translated : template);
    }

    @Override
    public void send() throws MessagingException {
        send(template);
    }

    private void send(String name) throws MessagingException {
        StringWriter text = new StringWriter();
        VELOCITY.mergeTemplate(name, "UTF-8", context, text);
        // The merged text replaces any message set earlier. Mail.send then sends it as HTML when
        // it starts with <html>.
        setMessage(text.toString());
        super.send();
    }
}
