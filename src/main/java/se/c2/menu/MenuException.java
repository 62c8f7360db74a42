/*
 * A menu error that carries a code string, such as "menuNotFound" or "menuFormat", and optionally
 * the exception that caused it.
 */
package se.c2.menu;

import se.c2.exceptions.EngineException;public class MenuException extends EngineException {

    private static final long serialVersionUID = 1L;

    public MenuException(String code) {
        super(code);
    }

    public MenuException(String code, Throwable cause) {
        super(code, cause);
    }
}
