package com.dornelix.general.ui.api.async;

/**
 * Protocol for recording the success/failure of an asynchronous
 * operation.
 *
 * @param <T> the return type of the operation
 */
public interface IAsyncCallback<T> {

    /**
     * Receive the return value upon successful completion of the operation.
     */
    public void success(T value);

    /**
     * Process an exception that occurred during execution of the task.
     *
     * @param exception the exception that occurred
     */
    public void exception(Exception exception) throws Exception;

}
