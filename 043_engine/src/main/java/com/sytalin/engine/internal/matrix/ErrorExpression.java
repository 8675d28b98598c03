package com.sytalin.engine.internal.matrix;

/**
 * Expressions whose error can be cleared. willAttemptToClearError is called before
 * attemptToClearError.
 */
public interface ErrorExpression
{
    /** Called before an error on this expression is about to be cleared. */
    public void willAttemptToClearError();

    /** Attempts to clear an error on this expression. */
    public void attemptToClearError();
}
