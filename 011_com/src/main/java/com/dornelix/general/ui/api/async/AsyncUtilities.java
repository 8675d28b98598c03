package com.dornelix.general.ui.api.async;

import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.operation.IOperationContext;
import com.dornelix.general.ui.iapi.progress.ProgressPanel;

import java.awt.Component;

/**
 * Various asynchronous utilities.
 */
public class AsyncUtilities {

    /**
     * Default timeout, in milliseconds before cancel-panel is displayed.
     */
    public static final int cDefaultPanelTimeout = 500;

    /**
     * Run the async operation, creating and displaying a panel to provide
     * progress and optional user-cancel options.  The panel is displayed alongside the given
     * component, if supplied.
     *
     * @param <T> the return-value type of the operation
     * @param parent parent component of progress panel, or {@code null}
     * @param title name displayed at start of progress message
     * @param asyncTask the task to run
     * @see IAsyncTask
     */
    public static <T> void run(Component parent, String title, IAsyncTask<T> asyncTask) {
        // Passes neither the task's isCancelable() value nor a timeout; the four-argument overload
        // passes both explicitly.
        ProgressPanel.run(parent, title, asyncTask);
    }

    /**
     * Run the async operation, creating and displaying a panel to provide
     * progress and optional user-cancel options. The panel is displayed alongside the given
     * component, if supplied.
     * 
     * @param <T> the return-value type of the operation
     * @param parent parent component of progress panel, or {@code null}
     * @param title name displayed at start of progress message
     * @param asyncTask the task to run
     * @param panelTimeout timeout passed to the progress panel
     * @see IAsyncTask
     */
    public static <T> void run(Component parent, String title, IAsyncTask<T> asyncTask, int panelTimeout) {
        // Cancelability comes from the task itself, so a task built non-cancelable is reported to
        // the panel that way.
        ProgressPanel.run(parent, title, asyncTask, asyncTask.isCancelable(), panelTimeout);
    }

    /**
     * Run a long operation within the given operation context, providing a progress panel.
     *
     * @param parent parent component of progress panel, or {@code null}
     * @param name name of the operation
     * @param operationContext the context performing the operation
     * @param operation the operation to perform
     */
    public static void runOperation(Component parent, final String name, final IOperationContext operationContext, final IOperation<Void> operation) {
        // Uses the no-argument constructor, so the wrapper task always reports itself as not
        // cancelable.
        ProgressPanel.run(parent, name, new AbstractVoidAsyncTask() {
	        @Override
			protected void execute() throws Exception {
                // name is used both as the panel title and as the operation name given to the
                // context; any exception from perform leaves execute() unchanged.
                operationContext.perform(name, operation);
            }
        });
    }

    /**
     * As above, with a separate name for usage logging; name stays the panel title and undo name.
     */
    public static void runOperation(Component parent, final String name, final String usageName, final IOperationContext operationContext, final IOperation<Void> operation) {
        ProgressPanel.run(parent, name, new AbstractVoidAsyncTask() {
	        @Override
			protected void execute() throws Exception {
                operationContext.perform(name, usageName, operation);
            }
        });
    }

}
