/*
 * EngineException subtype extended by the four user exceptions; its constructors forward only a
 * code and optional cause.
 */
package se.c2.exceptions.user;

import se.c2.exceptions.EngineException;public class UserException extends EngineException {

    private static final long serialVersionUID = 1L;

    public UserException(String code) {
        super(code);
    }

    public UserException(String code, Throwable cause) {
        super(code, cause);
    }
}
