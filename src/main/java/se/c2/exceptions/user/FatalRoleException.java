/*
 * RoleException subtype, so RoleException handlers catch it too; it holds only a code and a cause.
 */
package se.c2.exceptions.user;

public class FatalRoleException extends RoleException {

    private static final long serialVersionUID = 1L;

    public FatalRoleException(String code) {
        super(code);
    }

    public FatalRoleException(String code, Throwable cause) {
        super(code, cause);
    }
}
