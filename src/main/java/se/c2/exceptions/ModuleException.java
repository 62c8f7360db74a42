/*
 * EngineException subtype whose constructors only pass a code, and optionally a cause, upward.
 */
package se.c2.exceptions;

public class ModuleException extends EngineException {

    private static final long serialVersionUID = 1L;

    public ModuleException(String code) {
        super(code);
    }

    public ModuleException(String code, Throwable cause) {
        super(code, cause);
    }
}
