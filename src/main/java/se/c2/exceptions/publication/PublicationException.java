/*
 * EngineException subtype extended by FatalPublicationException, so catching it covers both; its
 * constructors only forward a code and optional cause.
 */
package se.c2.exceptions.publication;

import se.c2.exceptions.EngineException;public class PublicationException extends EngineException {

    private static final long serialVersionUID = 1L;

    public PublicationException(String code) {
        super(code);
    }

    public PublicationException(String code, Throwable cause) {
        super(code, cause);
    }
}
