/*
 * Defines an unchecked exception that carries only a message, so throwing it needs no throws
 * clause.
 */
package com.velnedex.android.common.tools;

public class NotImplementedFunctionException extends RuntimeException {
    /**
     * Fixed serialization version for this exception class.
     */
    private static final long serialVersionUID = 1L;

    // -------------------------------------------------------------------------
    // Exception
    // -------------------------------------------------------------------------

    public NotImplementedFunctionException(String message) {
        super(message);
    }
}
