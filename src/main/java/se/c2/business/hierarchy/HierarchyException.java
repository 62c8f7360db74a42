package se.c2.business.hierarchy;

import se.c2.exceptions.EngineException;

/**
 * A failed operation on the folder tree; the code is a key of the Exceptions bundle.
 */
public class HierarchyException extends EngineException {

    private static final long serialVersionUID = 1L;

    public HierarchyException(String code) {
        super(code);
    }
}
