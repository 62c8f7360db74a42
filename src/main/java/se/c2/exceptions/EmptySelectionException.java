/*
 * Exception for an empty selection: the no-argument constructor uses code emptySelection, while
 * the others forward a given code and optional cause.
 */
package se.c2.exceptions;

public class EmptySelectionException extends EngineException {

    private static final long serialVersionUID = 1L;

    /** The basket is empty (code emptySelection). */
    public EmptySelectionException() {
        this("emptySelection");
    }

    public EmptySelectionException(String code) {
        super(code);
    }

    public EmptySelectionException(String code, Throwable cause) {
        super(code, cause);
    }
}
