/*
 * Subtype of LoginException, so LoginException handlers also catch it; it only forwards a code and
 * cause.
 */
package se.c2.exceptions.login;

public class ChangePasswordException extends LoginException {

    private static final long serialVersionUID = 1L;

    public ChangePasswordException(String code) {
        super(code);
    }

    public ChangePasswordException(String code, Throwable cause) {
        super(code, cause);
    }
}
