/*
 * A distinct EngineException subtype that can be caught on its own; it only forwards a code and
 * optional cause.
 */
package se.c2.exceptions.cache;

import se.c2.exceptions.EngineException;public class CacheException extends EngineException {

    private static final long serialVersionUID = 1L;

    public CacheException(String code) {
        super(code);
    }

    public CacheException(String code, Throwable cause) {
        super(code, cause);
    }
}
