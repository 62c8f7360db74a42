package se.c2.exceptions;

/**
 * Base of the application's exceptions. The code is a key of the Exceptions bundle.
 */
public class EngineException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final String code;

    public EngineException(String code) {
        super(code);
        this.code = code;
    }

    public EngineException(String code, Throwable cause) {
        super(code, cause);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
