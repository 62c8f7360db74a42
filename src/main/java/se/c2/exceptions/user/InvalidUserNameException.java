/*
 * Another UserException subtype with no state of its own; it only forwards a code and optional
 * cause.
 */
package se.c2.exceptions.user;

public class InvalidUserNameException extends UserException {

    private static final long serialVersionUID = 1L;

    public InvalidUserNameException(String code) {
        super(code);
    }

    public InvalidUserNameException(String code, Throwable cause) {
        super(code, cause);
    }
}
