/*
 * Unchecked exception carrying only a message, passed to `RuntimeException`.
 */
package com.dornelix.general.core.iapi.math;

public class NonConvergenceException extends RuntimeException {
    public NonConvergenceException(String message) {
        super(message);
    }
}
