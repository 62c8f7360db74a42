/*
 * EngineException subtype with an extra constructor that takes only a cause and sets the code
 * searchFailed; the other two forward a given code.
 */
package se.c2.exceptions.search;

import se.c2.exceptions.EngineException;public class SearchException extends EngineException {

    private static final long serialVersionUID = 1L;

    public SearchException(String code) {
        super(code);
    }

    /** A search that failed for the cause's reason. */
    public SearchException(Throwable cause) {
        super("searchFailed", cause);
    }

    public SearchException(String code, Throwable cause) {
        super(code, cause);
    }
}
