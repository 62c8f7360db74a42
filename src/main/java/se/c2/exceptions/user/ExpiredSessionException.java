/*
 * SessionException subtype, caught by any SessionException handler; its constructors forward only
 * a code and optional cause.
 */
package se.c2.exceptions.user;

public class ExpiredSessionException extends SessionException {

    private static final long serialVersionUID = 1L;

    public ExpiredSessionException(String code) {
        super(code);
    }

    public ExpiredSessionException(String code, Throwable cause) {
        super(code, cause);
    }
}
