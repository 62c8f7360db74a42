/*
 * Subtype of PublicationException, so a PublicationException handler also catches it; it keeps
 * only a code and optional cause.
 */
package se.c2.exceptions.publication;

public class FatalPublicationException extends PublicationException {

    private static final long serialVersionUID = 1L;

    public FatalPublicationException(String code) {
        super(code);
    }

    public FatalPublicationException(String code, Throwable cause) {
        super(code, cause);
    }
}
