/*
 * UserException subtype, caught by UserException handlers; it stores nothing beyond a code and
 * optional cause.
 */
package se.c2.exceptions.user;

public class InvalidPasswordException extends UserException {

    private static final long serialVersionUID = 1L;

    public InvalidPasswordException(String code) {
        super(code);
    }

    public InvalidPasswordException(String code, Throwable cause) {
        super(code, cause);
    }
}
