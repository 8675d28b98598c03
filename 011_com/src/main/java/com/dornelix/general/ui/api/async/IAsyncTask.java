package com.dornelix.general.ui.api.async;

import java.util.concurrent.Callable;
import java.util.function.Consumer;

/**
 * Protocol for an asynchronous task used by {@link AsyncUtilities}
 * and other components to perform asynchronous operations.
 *
 * @param <T> the return type of the operation
 */
public interface IAsyncTask<T> extends IAsyncCallback<T> {

    /**
     * Whether this operation is cancelable; not by default.
     */
    public default boolean isCancelable() {
        return false;
    }

    /**
     * My long-running return-valued operation.
     */
    public T run() throws Exception;

    /**
     * Indicate that the operation has completed, normally or via
     * exceptional termination. Nothing is done by default.
     */
    public default void done() {
    }

    /**
     * A task running the callable and passing its result to onSuccess; handle and cancelable
     * adjust it.
     */
    public static <T> AsyncTaskImpl.Simple<T> create(final Callable<T> task, final Consumer<? super T> onSuccess) {
        return new AsyncTaskImpl.Simple<T>(task, onSuccess);
    }


    /**
     * A task built from a callable and a success callback. It is not cancelable and an exception
     * from the callable is rethrown to abort, unless cancelable and handle say otherwise; done runs
     * what onDone gave.
     *
     * @param <T> the return type of the task
     * @param <S> the concrete task type
     */
    public static class AsyncTaskImpl<T, S extends AsyncTaskImpl<T, S>> implements IAsyncTask<T> {

        private final Callable<T> task;

        private final Consumer<? super T> onSuccess;

        private boolean cancelable;

        private IAsyncCallback.ExceptionHandler onException;

        private Runnable onDone;

        public AsyncTaskImpl(final Callable<T> task, final Consumer<? super T> onSuccess) {
            this.task = task;
            this.onSuccess = onSuccess;
        }

        /**
         * Makes the task cancelable.
         */
        @SuppressWarnings("unchecked")
        public S cancelable() {
            cancelable = true;
            return (S) this;
        }

        /**
         * Passes exceptions of the task to the handler instead of rethrowing them.
         */
        @SuppressWarnings("unchecked")
        public S handle(final IAsyncCallback.ExceptionHandler handler) {
            onException = handler;
            return (S) this;
        }

        /**
         * Runs the given code when the task has ended, whether it succeeded or not.
         */
        @SuppressWarnings("unchecked")
        public S onDone(final Runnable runnable) {
            onDone = runnable;
            return (S) this;
        }

        @Override
        public boolean isCancelable() {
            return cancelable;
        }

        @Override
        public T run() throws Exception {
            return task.call();
        }

        @Override
        public void success(final T value) {
            onSuccess.accept(value);
        }

        @Override
        public void exception(final Exception exception) throws Exception {
            if (onException == null)
                throw exception;
            onException.handle(exception);
        }

        @Override
        public void done() {
            if (onDone != null)
                onDone.run();
        }

        /**
         * The plain task that create returns.
         */
        public static class Simple<T> extends AsyncTaskImpl<T, Simple<T>> {
            public Simple(final Callable<T> task, final Consumer<? super T> onSuccess) {
                super(task, onSuccess);
            }
        }
    }

}
