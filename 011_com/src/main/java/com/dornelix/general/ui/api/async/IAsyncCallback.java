package com.dornelix.general.ui.api.async;

import java.util.function.Consumer;

/**
 * Protocol for recording the success/failure of an asynchronous
 * operation.
 *
 * @param <T> the return type of the operation
 */
@FunctionalInterface
public interface IAsyncCallback<T> {

    /**
     * Receive the return value upon successful completion of the operation.
     */
    public void success(T value);

    /**
     * Process an exception that occurred during execution of the task. By default it is rethrown,
     * which aborts the operation.
     *
     * @param exception the exception that occurred
     */
    public default void exception(Exception exception) throws Exception {
        throw exception;
    }

    /**
     * Handles the exception of an operation; throwing aborts the operation.
     */
    @FunctionalInterface
    public interface ExceptionHandler {
        public void handle(Exception exception) throws Exception;
    }

    /**
     * A callback that passes the value to onSuccess and rethrows exceptions.
     */
    public static <T> IAsyncCallback<T> create(Consumer<? super T> onSuccess) {
        return onSuccess::accept;
    }

    /**
     * A callback that passes the value to onSuccess and exceptions to onException.
     */
    public static <T> IAsyncCallback<T> create(Consumer<? super T> onSuccess, ExceptionHandler onException) {
        return new IAsyncCallback<T>() {
            @Override
            public void success(T value) {
                onSuccess.accept(value);
            }

            @Override
            public void exception(Exception exception) throws Exception {
                onException.handle(exception);
            }
        };
    }
}
