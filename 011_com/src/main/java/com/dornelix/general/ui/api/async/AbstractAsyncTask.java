package com.dornelix.general.ui.api.async;

/**
 * Base implementation of {@link IAsyncTask} that provides
 * exception/abort handling (the {@link #exception(Exception)} method
 * rethrows its argument to abort the task).
 *
 * @param <T> the return type of the task
 */
public abstract class AbstractAsyncTask<T> extends AbstractAsyncCallback<T> implements IAsyncTask<T> {

    /**
     * Set by the constructors; being protected, subclasses may still change it later.
     */
    protected boolean cancelable = false;

    /**
     * Default constructor.
     * Defaults to not-cancelable.
     */
    public AbstractAsyncTask() {
        this(false);
    }

    /**
     * Constructor that specifies cancelable attribute at construction.
     */
    public AbstractAsyncTask(boolean cancelable) {
        this.cancelable = cancelable;
    }

    @Override
	public boolean isCancelable() {
        return cancelable;
    }

    /**
     * No-op default, so subclasses override only the callbacks they need.
     */
    @Override
	public void success(T result) {
    }

    @Override
	public void done() {
    }

    /**
     * Same rethrow as the base class; override to absorb or translate a failure instead of
     * aborting.
     */
    @Override
	public void exception(Exception exception) throws Exception {
        throw exception;
    }

}
