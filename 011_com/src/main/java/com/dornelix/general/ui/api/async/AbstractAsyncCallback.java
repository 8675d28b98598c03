package com.dornelix.general.ui.api.async;

/**
 * Base implementation of {@link IAsyncCallback}.
 * <p>
 * Implements the {@link #exception(Exception)} method as a re-throw of
 * the exception provided.
 *
 * @param <T> the result type of operation
 */
public abstract class AbstractAsyncCallback<T> implements IAsyncCallback<T> {

    @Override
	public void exception(Exception exception) throws Exception {
        // Rethrowing means a failure the subclass does not handle aborts the operation.
        throw exception;
    }

}
