/*
 * EngineException subtype extended by ExpiredSessionException and FatalSessionException, so
 * catching it covers both; it keeps only a code and cause.
 */
package se.c2.exceptions.user;

import se.c2.exceptions.EngineException;public class SessionException extends EngineException {

    private static final long serialVersionUID = 1L;

    public SessionException(String code) {
        super(code);
    }

    public SessionException(String code, Throwable cause) {
        super(code, cause);
    }
}
