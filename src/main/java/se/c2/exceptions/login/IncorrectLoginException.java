/*
 * Another LoginException subtype, caught by LoginException handlers, carrying nothing beyond a
 * code and optional cause.
 */
package se.c2.exceptions.login;

public class IncorrectLoginException extends LoginException {

    private static final long serialVersionUID = 1L;

    public IncorrectLoginException(String code) {
        super(code);
    }

    public IncorrectLoginException(String code, Throwable cause) {
        super(code, cause);
    }
}
