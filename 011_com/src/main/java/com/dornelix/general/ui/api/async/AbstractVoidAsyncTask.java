package com.dornelix.general.ui.api.async;

/**
 * {@link AbstractAsyncTask} variant that drops return type via
 * {@link #execute()} call.
 */
public abstract class AbstractVoidAsyncTask extends AbstractAsyncTask<Void> {

    /**
     * Constructor that specifies cancelable attribute at construction.
     */
    public AbstractVoidAsyncTask(boolean cancelable) {
        super(cancelable);
    }

    /**
     * Constructor, default for non-cancelable.
     */
    public AbstractVoidAsyncTask() {
        this(false);
    }

    /**
     * Final so subclasses implement execute() instead; the Void result returned is always null.
     */
    @Override
    public final Void run() throws Exception {
        execute();
        return null;
    }

    /**
     * Perform the long-running task.
     *
     * @throws Exception if the operation should be aborted
     */
    protected abstract void execute() throws Exception;

    /**
     * Final so the always-null Void result never reaches subclasses; override success() with no
     * argument instead.
     */
    @Override
    public final void success(Void result) {
        success();
    }

    /**
     * Indicate that the operation completed successfully and trigger the user-specific
     * completion behavior. 
     */
    public void success() {
    }

}
