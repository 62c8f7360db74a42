/*
 * UserException subtype that adds no state; its constructors pass a code and optional cause
 * upward.
 */
package se.c2.exceptions.user;

public class FatalUserException extends UserException {

    private static final long serialVersionUID = 1L;

    public FatalUserException(String code) {
        super(code);
    }

    public FatalUserException(String code, Throwable cause) {
        super(code, cause);
    }
}
