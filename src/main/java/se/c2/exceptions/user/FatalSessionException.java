/*
 * Second SessionException subtype beside ExpiredSessionException; it carries only the code and
 * optional cause it is given.
 */
package se.c2.exceptions.user;

public class FatalSessionException extends SessionException {

    private static final long serialVersionUID = 1L;

    public FatalSessionException(String code) {
        super(code);
    }

    public FatalSessionException(String code, Throwable cause) {
        super(code, cause);
    }
}
