/*
 * EngineException subtype extended by FatalRoleException; its constructors only forward a code and
 * optional cause.
 */
package se.c2.exceptions.user;

import se.c2.exceptions.EngineException;public class RoleException extends EngineException {

    private static final long serialVersionUID = 1L;

    public RoleException(String code) {
        super(code);
    }

    public RoleException(String code, Throwable cause) {
        super(code, cause);
    }
}
