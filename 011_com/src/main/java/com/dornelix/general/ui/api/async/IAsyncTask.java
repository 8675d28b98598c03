package com.dornelix.general.ui.api.async;

/**
 * Protocol for an asynchronous task used by {@link AsyncUtilities}
 * and other components to perform asynchronous operations.
 *
 * @param <T> the return type of the operation
 */
public interface IAsyncTask<T> extends IAsyncCallback<T> {

    /**
     * Whether this operation is cancelable.
     */
    public boolean isCancelable();

    /**
     * My long-running return-valued operation.
     */
    public T run() throws Exception;

    /**
     * Indicate that the operation has completed, normally or via
     * exceptional termination.
     */
    public void done();

}
