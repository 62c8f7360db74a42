/*
 * Parent of ChangePasswordException and IncorrectLoginException under EngineException; its
 * constructors only forward a code and optional cause.
 */
package se.c2.exceptions.login;

import se.c2.exceptions.EngineException;public class LoginException extends EngineException {

    private static final long serialVersionUID = 1L;

    public LoginException(String code) {
        super(code);
    }

    public LoginException(String code, Throwable cause) {
        super(code, cause);
    }
}
