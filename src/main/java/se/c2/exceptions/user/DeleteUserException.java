/*
 * UserException subtype, so UserException handlers catch it; it only forwards a code and optional
 * cause.
 */
package se.c2.exceptions.user;

public class DeleteUserException extends UserException {

    private static final long serialVersionUID = 1L;

    public DeleteUserException(String code) {
        super(code);
    }

    public DeleteUserException(String code, Throwable cause) {
        super(code, cause);
    }
}
