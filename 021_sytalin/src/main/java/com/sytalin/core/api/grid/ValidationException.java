package com.sytalin.core.api.grid;

/**
 * ValidationException
 *
 * Exception reporting a validation error.
 */
public class ValidationException extends Exception {
    
    /**
     * The constructor of this exception
     * @param message the validation error message to be reported
     */
    public ValidationException(final String message) {
        // Checked exception, so callers must handle or declare a validation failure; the message
        // is passed on unchanged.
        super(message);
    }
    
}
