package com.dornelix.general.ui.iapi.progress;

import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.IndirectNotifier;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.progress.IProgressManager;
import com.dornelix.general.core.api.progress.ThreadProgressManager;
import com.dornelix.general.core.api.role.XSession;
import com.dornelix.general.core.api.transaction.ITransaction;
import com.dornelix.general.core.iapi.AsynchronousNotificationQueue;
import com.dornelix.general.core.iapi.audit.AuditRecordBus;
import com.dornelix.general.core.iapi.audit.XAuditRecord;
import com.dornelix.general.core.iapi.collection.DoubleWeakHashMap;
import com.dornelix.general.core.iapi.collection.SubxQueue;
import com.dornelix.general.core.iapi.context.XInternalThreadContext;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.core.iapi.transaction.TransactionManager;
import com.dornelix.general.ui.api.async.IAsyncTask;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.role.ISessionProvider;
import com.dornelix.general.ui.iapi.role.RoleUtilities;
import com.dornelix.general.ui.iapi.swing.DialogManager;
import com.dornelix.general.ui.iapi.swing.SubxRepaintManager;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

/**
 * A collection of utilities for managing the progress panel. Progress Panels
 * will ignore keyboard and mouse events when displayed.
 */
@SuppressWarnings("nls,serial")
public class ProgressPanel {
    /**
     * Default width of a progress panel.
     */
    private static final int cDefaultPanelWidth = 200;

    /**
     * Runs a given IAsyncTask with a progress panel.
     * 
     * @param <T>
     *            The result type returned by the IAsyncTask.
     * @param parent
     *            The parent Window/Frame for the progress panel.
     * @param title
     *            The title of the progress panel.
     * @param runnable
     *            The IAsyncTask to run.
     */
    public static <T> void run(Component parent, String title, IAsyncTask<T> runnable) {
        // Uses the task's own cancel flag and a 500 ms delay before the panel appears.
        run(parent, cDefaultPanelWidth, title, runnable, runnable.isCancelable(), 500);
    }

    /**
     * Runs a given IAsyncTask with a progress panel.
     * 
     * @param <T>
     *            The result type returned by the IAsyncTask.
     * @param parent
     *            The parent Window/Frame for the progress panel.
     * @param panelWidth
     *            The suggested with for the progress panel. Note, however, that
     *            the window may want to show an existing string that may
     *            require a wider value.
     * @param title
     *            The title of the progress panel.
     * @param runnable
     *            The IAsyncTask to run.
     */
    public static <T> void run(Component parent, int panelWidth, String title, IAsyncTask<T> runnable, boolean canCancel) {
        run(parent, panelWidth, title, runnable, canCancel, 500);
    }

    /**
     * Runs a given IAsyncTask with a progress panel.
     * 
     * @param <T>
     *            The result type returned by the IAsyncTask.
     * @param parent
     *            The parent Window/Frame for the progress panel.
     * @param title
     *            The title of the progress panel.
     * @param runnable
     *            The IAsyncTask to run.
     * @param cancelable
     *            Can the user see a cancel button? Note that the task itself
     *            also has to say it is "cancelable" for a cancel button to show.
     */
    public static <T> void run(Component parent, String title, IAsyncTask<T> runnable, boolean cancelable) {
        run(parent, cDefaultPanelWidth, title, runnable, cancelable, 500);
    }

    /**
     * Runs a given IAsyncTask with a progress panel.
     * 
     * @param <T>
     *            The result type returned by the IAsyncTask.
     * @param parent
     *            The parent Window/Frame for the progress panel.
     * @param title
     *            The title of the progress panel.
     * @param runnable
     *            The IAsyncTask to run.
     * @param cancelable
     *            Can the user see a cancel button? Note that the task itself
     *            also has to say it is "cancelable" for a cancel button to show.
     * @param panelTimeout
     *            If the runner has not finished in this many milliseconds the
     *            panel will pop up.
     */
    public static <T> void run(Component parent, String title, IAsyncTask<T> runnable, boolean cancelable, int panelTimeout) {
        run(parent, cDefaultPanelWidth, title, runnable, cancelable, panelTimeout);
    }

    /**
     * Runs a given IAsyncTask with a progress panel. If a background
     * IAsyncTask is already running, the new task is run synchronously:
     * right away when called off the event thread, otherwise after the
     * running task completes.
     * 
     * @param <T>
     *            The result type returned by the IAsyncTask.
     * @param parent
     *            The parent Window/Frame for the progress panel.
     * @param panelWidth
     *            The suggested with for the progress panel. Note, however, that
     *            the window may want to show an existing string that may
     *            require a wider value.
     * @param title
     *            The title of the progress panel.
     * @param runnable
     *            The IAsyncTask to run.
     * @param cancelable
     *            Can the user see a cancel button? Note that the task itself
     *            also has to say it is "cancelable" for a cancel button to show.
     * @param panelTimeout
     *            If the runner has not finished in this many milliseconds the
     *            panel will pop up.
     */
    public static <T> void run(Component parent, int panelWidth, String title, IAsyncTask<T> runnable, boolean cancelable,
            int panelTimeout) {
        findProgressPanel(parent)._run(parent, panelWidth, title, runnable, cancelable, panelTimeout);
    }

    /**
     * Executes a runnable to run at some future time on the AWT thread. This
     * will occur either:
     * <ul>
     * <li>After the current ProgressPanel completes, or
     * <li>Immediately (but still asynchronously) if no ProgressPanel is
     * running
     * </ul>
     * In other words, when this method returns the invokeLater may NOT have
     * been executed. This is used to ensure that when a background thread
     * attempts to post a GUI element (e.g. error dialog) the element does not
     * appear in the middle of an existing ProgressPanel.
     * 
     * @param component
     *            The component used to locate the ProgressPanel.
     * @param runnable
     *            The runnable to execute when no progress panel is running.
     */
    public static void invokeLater(Component component, Runnable runnable) {
        findProgressPanel(component).invokeLater(runnable);
    }

    /**
     * Weakly held map from root window to its progress panel.
     */
    private static final Map<Window, ProgressPanel> cPanels = new DoubleWeakHashMap<Window, ProgressPanel>();

    private Window root;

    /**
     * Walks the owner chain to the top-level window; null stays null.
     */
    public static Window findRoot(Window window) {
        if (window != null) {
            while (window.getOwner() != null) {
                window = window.getOwner();
            }
            return window;
        }
        return window;
    }

    /**
     * One ProgressPanel per top-level owner window, so tasks from any window under that owner
     * share one queue.
     */
    public static ProgressPanel findProgressPanel(Component parent) {
        Window window;
        if (parent instanceof Window)
            window = findRoot((Window) parent);
        else
            window = findRoot((Window) SwingUtilities.getAncestorOfClass(Window.class, parent));
        ProgressPanel panel = cPanels.get(window);
        if (panel == null) {
            panel = new ProgressPanel(window);
            cPanels.put(window, panel);
        }
        return panel;
    }

    private ProgressPanel(Window root) {
        this.root = root;
    }

    private IndirectNotifier notifier = new IndirectNotifier();

    /**
     * Adds a listener. ProgressNotify listeners are told when a worker
     * operation begins and ends.
     */
    public void addListener(IListener l) {
        notifier.addListener(l);
    }

    /**
     * Removes a listener.
     */
    public void removeListener(IListener l) {
        notifier.removeListener(l);
    }

    public synchronized boolean isRunning() {
        if (runner != null && runner.running) {
            return true;
        } else {
            return false;
        }
    }

    private Runner<?> runner;

    private <T> void _run(Component parent, int panelWidth, String title, IAsyncTask<T> runnable, boolean cancelable,
            int panelTimeout) {
        if (runner == null) {
            // Starting a task touches Swing state and shows a modal dialog, so it must begin on
            // the event thread.
            if (!EventQueue.isDispatchThread()) {
                throw new RuntimeException("Cannot begin ProgressPanel from non-event thread.");
            }
            Window window;
            if (parent instanceof Window)
                window = (Window) parent;
            else
                window = (Window) SwingUtilities.getAncestorOfClass(Window.class, parent);
            // The parent window is told directly, in addition to registered listeners.
            if (window instanceof ProgressNotify) {
                ((ProgressNotify) window).beginWorkerThreadOperation();
            }
            for (ProgressNotify listener : notifier.getListenerArray(ProgressNotify.class)) {
                listener.beginWorkerThreadOperation();
            }
            runner = new Runner<T>(runnable, title, window, panelTimeout, cancelable, panelWidth);
            runner.smartExecute();
        } else {
            // A task started while another runs gets no panel of its own. Off the event thread it
            // runs inline on the caller; on the event thread it waits until the current task
            // completes.
            if (!EventQueue.isDispatchThread()) {
                SynchronousHost.runSynchronously(runnable);
            } else {
                // The session is captured now because the queued action runs later, possibly when
                // a different session is current.
                final XSession session = CurrentSession.getThreadCurrentSession();
                runner.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            CurrentSession.pushThreadCurrentSession(session);
                            SynchronousHost.runSynchronously(runnable);
                        } finally {
                            CurrentSession.popThreadCurrentSession(session);
                        }
                    }
                });
            }
        }
    }

    public static Component getComponent(Component parent) {
        return findProgressPanel(parent).getComponent();
    }

    private Component getComponent() {
        // Null when no task runs or before the delayed dialog has been created.
        if (runner != null) {
            return runner.getComponent();
        }
        return null;
    }

    public static class RunnableException extends RuntimeException {
        private RunnableException(Throwable cause) {
            super(cause);
        }
    }

    private class Runner<T> extends SwingWorker<T, Void> implements UIProgressManager {
        /**
         * Double.MIN_VALUE is the smallest positive double, not a negative number. It marks "no
         * percentage reported yet" for createDialog, so a real update of exactly that value would
         * also count as unset.
         */
        double percentage = Double.MIN_VALUE;
        String message;
        int canCancelCount;
        List<Window> documentWindows;

        Runner(IAsyncTask<T> runnable, final String title, Window window, int panelTimeout, boolean cancelable, final int panelWidth) {
            this.runnable = runnable;
            this.window = window;
            queue = new SubxQueue.FIFOQueue();
            // Context is captured on the calling thread here and reapplied on the worker thread in
            // doInBackground, then removed there in the finally block.
            transaction = TransactionManager.instance().getCurrentTransaction();
            session = CurrentSession.getThreadCurrentSession();
            record = AuditRecordBus.instance().getCurrentRecord();
            snapshot = XInternalThreadContext.cInstance.getSnapshot();
            // The cancel button needs both the caller's and the task's permission. This count is
            // handed to the dialog when it is created.
            canCancelCount = cancelable && runnable.isCancelable() ? 1 : 0;
            // Repaint suppression is paired with endSuppressUpdates over the same documentWindows
            // list in done().
            SubxRepaintManager manager = SubxRepaintManager.getSubxRepaintManager();
            if (manager != null) {
                documentWindows = UIUtilities.gatherDescendants(root);
                for (Window blocked : documentWindows) {
                    if (blocked instanceof RootPaneContainer) {
                        manager.beginSuppressUpdates(((RootPaneContainer) blocked).getRootPane());
                    }
                }
            }
            // A negative timeout builds the dialog now and smartExecute shows it at once. A
            // timeout of zero or more defers it to the timer, so quick tasks never show a panel.
            if (panelTimeout >= 0) {
                timer = new Timer(panelTimeout, new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        synchronized (Runner.this) {
                            if (running) {
                                // While another modal dialog is up, showing the panel is retried
                                // after another full timeout instead of being dropped.
                                if (!canShowProgressPanel()) {
                                    ((Timer) e.getSource()).restart();
                                } else {
                                    createDialog(title, window, panelWidth);
                                }
                            }
                        }
                        // The modal setVisible call is kept outside the lock because on the event
                        // thread it does not return until done() disposes the dialog. Holding the
                        // Runner monitor that long would block the worker's synchronized calls
                        // such as startCanCancel and invokeLater.
                        if (dialog != null) {
                            dialog.setVisible(true);
                        }
                    }
                });
                timer.setRepeats(false);
                timer.start();
            } else {
                createDialog(title, window, panelWidth);
            }
            Toolkit.getDefaultToolkit().addAWTEventListener(listener, AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK
                    | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
            // Paired with resume() in done(); every constructed Runner must reach done() or
            // notifications stay paused.
            AsynchronousNotificationQueue.instance().pause();
        }

        public void smartExecute() {
            execute();
            // Without a timer the dialog was created up front and is shown right away.
            if (timer == null) {
                // setVisible on this modal dialog blocks until done() disposes it, so execute()
                // must run first or the worker would never start.
                dialog.setVisible(true);
            }
        }

        AWTEventListener listener = new AWTEventListener() {
            public void eventDispatched(AWTEvent event) {
                if (event instanceof InputEvent) {
                    InputEvent ie = (InputEvent) event;
                    Component c = ie.getComponent();
                    Window w = SwingUtilities.getWindowAncestor(c);
                    // documentWindows is only gathered when a repaint manager exists, so without
                    // one no input is consumed. Events for windows outside the root's tree always
                    // pass through.
                    if (documentWindows != null && documentWindows.contains(w)) {
                        ie.consume();
                    }
                }
            }
        };

        /**
         * Returns false once dequeueAll has nulled the queue, and the caller then falls back to
         * EventQueue.invokeLater.
         */
        public synchronized boolean invokeLater(Runnable action) {
            if (queue != null) {
                queue.enqueue(action);
                return true;
            }
            return false;
        }

        /**
         * For a modal parent, only windows it owns are checked for visible modal children.
         * Otherwise the whole root tree is checked. In both cases another modal dialog being
         * entered also defers the panel.
         */
        private boolean canShowProgressPanel() {
            if (window instanceof java.awt.Dialog && ((java.awt.Dialog) window).isModal()) {
                for (int ct = 0; ct < window.getOwnedWindows().length; ct++) {
                    if (UIUtilities.hasVisibleModalDescendants(window.getOwnedWindows()[ct])) {
                        return false;
                    }
                }
                return !DialogManager.instance().isApplicationInOrEnteringDifferentModalDialog(window);
            } else {
                if (UIUtilities.hasVisibleModalDescendants(root) || DialogManager.instance().isApplicationInOrEnteringDifferentModalDialog(window)) {
                    return false;
                } else {
                    return true;
                }
            }
        }

        /**
         * The lock covers only the emptiness check and the nulling of queue, so no action can be
         * enqueued after the final check and then lost. Actions run outside the lock and may
         * enqueue further actions, which this loop still picks up.
         */
        protected void dequeueAll() {
            boolean hasMore = true;
            while (hasMore) {
                synchronized (Runner.this) {
                    hasMore = queue.hasMoreElements();
                    if (!hasMore) {
                        queue = null;
                    }
                }
                if (hasMore) {
                    ((Runnable) queue.dequeue()).run();
                }
            }
        }

        @Override
        protected T doInBackground() throws Exception {
            // Assertions reject a current transaction, but with assertions off it is still
            // propagated to the worker.
            assert transaction == null;
            if (transaction != null) {
                TransactionManager.instance().propagate(transaction);
            }
            if (session != null) {
                CurrentSession.pushThreadCurrentSession(session);
            }
            if (record != null) {
                AuditRecordBus.instance().propagate(record);
            }
            if (snapshot != null) {
                XInternalThreadContext.cInstance.push(snapshot);
            }
            // Lets the task's progress calls reach this runner; cleared afterwards because worker
            // threads are reused.
            ThreadProgressManager.setCurrent(this);
            try {
                return runnable.run();
            } finally {
                ThreadProgressManager.setCurrent(null);
                // Unpropagates only if the task left this transaction current.
                if (transaction != null && TransactionManager.instance().getCurrentTransaction() == transaction) {
                    TransactionManager.instance().unpropagate(transaction);
                }
                if (session != null) {
                    CurrentSession.popThreadCurrentSession(session);
                }
                if (record != null) {
                    AuditRecordBus.instance().unpropagate(record);
                }
                if (snapshot != null) {
                    XInternalThreadContext.cInstance.pop(snapshot);
                }
            }
        }

        @Override
        protected void done() {
            try {
                try {
                    // get() rethrows a task failure wrapped in ExecutionException, or throws
                    // CancellationException; both go to runnable.exception.
                    T value = get();
                    runnable.success(value);
                } catch (Exception e) {
                    try {
                        runnable.exception(e);
                    } catch (RuntimeException runtimeFailure) {
                        throw runtimeFailure;
                    } catch (Exception checkedFailure) {
                        throw new RuntimeException(checkedFailure);
                    }
                }
            } finally {
                // running is cleared before the timer is stopped, so a timer event already queued
                // finds running false and creates no dialog.
                running = false;
                if (timer != null) {
                    timer.stop();
                }
                if (dialog != null) {
                    dialog.dispose();
                    // Clearing dialog turns the progress forwarders into no-ops for the rest of
                    // the task.
                    dialog = null;
                }
                // runner is cleared before the queued actions run, so any run() they call starts a
                // fresh task instead of queueing behind this finished one.
                runner = null;
                AsynchronousNotificationQueue.instance().resume();
                Toolkit.getDefaultToolkit().removeAWTEventListener(listener);
                SubxRepaintManager manager = SubxRepaintManager.getSubxRepaintManager();
                if (manager != null && documentWindows != null) {
                    for (Window blocked : documentWindows) {
                        if (blocked instanceof RootPaneContainer) {
                            manager.endSuppressUpdates(((RootPaneContainer) blocked).getRootPane());
                        }
                    }
                }
                // End notifications go in the reverse order of the begin calls in _run: listeners
                // first, then the window.
                for (ProgressNotify listener : notifier.getListenerArray(ProgressNotify.class)) {
                    listener.endWorkerThreadOperation();
                }
                if (window instanceof ProgressNotify) {
                    ((ProgressNotify) window).endWorkerThreadOperation();
                }
                // runnable.done() runs even if a queued action throws.
                VoidOperation op = new VoidOperation() {
                    @Override
                    public void execute() {
                        try {
                            dequeueAll();
                        } finally {
                            runnable.done();
                        }
                    }
                };
                // Queued actions and runnable.done() run under the window's session when a session
                // provider is found.
                ISessionProvider sessionProvider = RoleUtilities.findSessionProvider(window);
                if (sessionProvider != null) {
                    CurrentSession.performWithSession(sessionProvider.getSession(), (IOperation) op);
                } else {
                    op.execute();
                }
            }
        }

        private SubxQueue queue;
        private IAsyncTask<T> runnable;
        private ITransaction transaction;
        private XSession session;
        private XAuditRecord record;
        private Window window;
        private XInternalThreadContext.Snapshot snapshot;
        private Timer timer;
        private Dialog dialog;
        private boolean running = true;

        public synchronized void startCanCancel() {
            canCancelCount++;
            if (dialog != null) {
                dialog.startCanCancel();
            }
        }

        public synchronized void endCanCancel() throws IProgressManager.CanceledException {
            canCancelCount--;
            if (dialog != null) {
                dialog.endCanCancel();
            }
        }

        public void suppressCancel() {
            if (dialog != null) {
                dialog.suppressCancel();
            }
        }

        /**
         * Percentage and message are kept so a dialog created later by the timer starts with the
         * latest values.
         */
        public void update(double percentage) throws IProgressManager.CanceledException {
            this.percentage = percentage;
            if (dialog != null) {
                dialog.update(percentage);
            }
        }

        public void update(String text) throws IProgressManager.CanceledException {
            this.message = text;
            if (dialog != null) {
                dialog.update(text);
            }
        }

        public void updateTitle(String title) throws IProgressManager.CanceledException {
            if (dialog != null) {
                dialog.updateTitle(title);
            }
        }

        /**
         * With no dialog yet there is no cancel button, so this never throws.
         */
        public void checkCanceled() throws IProgressManager.CanceledException {
            if (dialog != null) {
                dialog.checkCanceled();
            }
        }

        @Override
        public synchronized Component getComponent() {
            return dialog;
        }

        private void createDialog(String title, Window window, int panelWidth) {
            if (window instanceof java.awt.Dialog) {
                dialog = new Dialog((java.awt.Dialog) window, title, canCancelCount, panelWidth);
            } else {
                dialog = new Dialog((Frame) window, title, canCancelCount, panelWidth);
            }
            // Document modality blocks only windows under the same top-level owner, leaving other
            // top-level windows usable.
            dialog.setModalityType(java.awt.Dialog.ModalityType.DOCUMENT_MODAL);
            if (percentage != Double.MIN_VALUE) {
                dialog.update(percentage);
            }
            if (message != null) {
                dialog.update(message);
            }
            if (title != null) {
                dialog.updateTitle(title);
            }
            SubxDialog.centerToOwner(dialog);
            // Later packs, such as when the cancel button is added, cannot shrink the dialog below
            // its first packed size.
            dialog.setMinimumSize(dialog.getSize());
        }

    }

    static class Dialog extends SubxDialog implements IProgressManager {

        JPanel panel;
        JLabel progressLabel;
        JProgressBar progressBar;
        JButton progressCancelButton;

        int preferredWidth = ProgressPanel.cDefaultPanelWidth;
        int canCancelCount;
        boolean cancelled = false;

        Dialog(Frame parent, String title, int canCancelCount, int width) {
            super(parent, title, true);
            preferredWidth = width;
            init(title, canCancelCount);
        }

        Dialog(java.awt.Dialog parent, String title, int canCancelCount, int width) {
            super(parent, title, true);
            preferredWidth = width;
            init(title, canCancelCount);
        }

        protected void init(String title, int canCancelCount) {
            // The dialog starts off screen; createDialog centers it on its owner once it is sized.
            setLocation(-1000, -1000);
            setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            panel = new JPanel(new MigLayout("insets dialog, gapy 6"));
            this.canCancelCount = canCancelCount;
            progressLabel = new JLabel();
            // A single space gives the label one line of height for pack() to reserve; an empty
            // label would pack to zero height.
            progressLabel.setText(" ");
            panel.add(progressLabel, "wrap,growx,pushx");
            progressBar = new JProgressBar();
            progressBar.setMaximum(cMaximumValue);
            progressBar.setIndeterminate(true);
            panel.add(progressBar, "wrap 5px,growx,pushx");
            progressCancelButton = new JButton();
            progressCancelButton.setAction(new AbstractAction(Messages.getString("ProgressPanel1")) {
                public void actionPerformed(ActionEvent e) {
                    cancelled = true;
                    putValue(Action.NAME, Messages.getString("ProgressPanel2"));
                    setEnabled(false);
                    JButton button = (JButton) e.getSource();
                    button.setEnabled(false);
                }
            });
            // The button is added up front only when cancel is allowed at creation; startCanCancel
            // adds it later otherwise.
            if (canCancelCount > 0) {
                progressCancelButton.getAction().setEnabled(true);
                panel.add(progressCancelButton, "alignx 50%");
            }
            setContentPane(panel);
            // A width of zero or less keeps the natural packed width.
            if (preferredWidth > 0) {
                progressLabel.setMinimumSize(new Dimension(preferredWidth, progressLabel.getMinimumSize().height));
                panel.setMinimumSize(new Dimension(preferredWidth, panel.getMinimumSize().height));
            }
            pack();
            progressLabel.setText(" ");

            // Initial focus goes to the cancel button when cancel is allowed, otherwise to the
            // bar.
            setFocusTraversalPolicy(new ContainerOrderFocusTraversalPolicy() {
                @Override
                public Component getFirstComponent(Container focusCycleRoot) {
                    if (Dialog.this.canCancelCount > 0) {
                        return progressCancelButton;
                    }
                    return progressBar;
                }
            });
        }

        /**
         * Only the step from 0 to 1 touches the button. The count itself changes on the calling
         * thread, while the button changes are queued on the event thread.
         */
        public void startCanCancel() {
            if (canCancelCount == 0) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        progressCancelButton.getAction().setEnabled(!cancelled);
                        if (progressCancelButton.getParent() == null) {
                            panel.add(progressCancelButton, "center");
                            panel.invalidate();
                            pack();
                        }
                    }
                });
            }
            canCancelCount++;
        }

        /**
         * Cancellation is reported when a cancelable section ends, after the button has been
         * disabled on reaching zero.
         */
        public void endCanCancel() throws IProgressManager.CanceledException {
            canCancelCount--;
            if (canCancelCount == 0) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        progressCancelButton.getAction().setEnabled(false);
                    }
                });
            }
            checkCanceled();
        }

        /**
         * Clearing the flag lets the task go on after a cancel; the next checkCanceled re-enables
         * the button.
         */
        public void suppressCancel() {
            cancelled = false;
        }

        public void update(String text) {
            checkCanceled();
            // Run directly when already on the event thread
            if (SwingUtilities.isEventDispatchThread()) {
                new TextUpdater(text).run();
            } else {
                SwingUtilities.invokeLater(new TextUpdater(text));
            }
        }

        private class TextUpdater implements Runnable {
            String text;

            TextUpdater(String text) {
                this.text = text;
            }

            public void run() {
                progressLabel.setText(text);
            }
        }

        public void updateTitle(final String title) throws IProgressManager.CanceledException {
            checkCanceled();
            // Run directly when already on the event thread
            if (SwingUtilities.isEventDispatchThread()) {
                new TitleUpdater(title).run();
            } else {
                SwingUtilities.invokeLater(new TitleUpdater(title));
            }
        }

        private class TitleUpdater implements Runnable {
            String title;

            TitleUpdater(String title) {
                this.title = title;
            }

            public void run() {
                setTitle(title);
            }
        }

        public void update(double percentage) {
            checkCanceled();
            // Run directly when already on the event thread
            if (SwingUtilities.isEventDispatchThread()) {
                new Updater(percentage).run();
            } else {
                SwingUtilities.invokeLater(new Updater(percentage));
            }
        }

        private class Updater implements Runnable {
            double percentage;

            Updater(double percentage) {
                this.percentage = percentage;
            }

            public void run() {
                if (percentage < 0) {
                    progressBar.setIndeterminate(true);
                } else {
                    progressBar.setIndeterminate(false);
                    // Scales a fraction to the bar's range, e.g. 0.25 gives 25000 of 100000.
                    // Negative values switch back to indeterminate.
                    progressBar.setValue((int) Math.round((double) cMaximumValue * percentage));
                }
            }
        }

        /**
         * Also resyncs the button: it stays disabled once cancel has been pressed.
         */
        public void checkCanceled() {
            if (progressCancelButton != null) {
                progressCancelButton.getAction().setEnabled(!cancelled);
            }
            if (cancelled) {
                throw new IProgressManager.CanceledException();
            }
        }

        @Override
        public void dispose() {
            if (progressBar != null) {
                // Clearing the UI delegate releases it before disposal, including any
                // indeterminate animation it drives.
                progressBar.setUI(null);
            }
            super.dispose();
        }

    }

    /**
     * The progress bar's range; a large value gives fine steps for fractional progress.
     */
    static final int cMaximumValue = 100000;

    /**
     * Will run on the swing thread.
     */
    private void invokeLater(Runnable runnable) {
        // Queue behind the running task if there is one.
        Runner<?> current = runner;
        if (current != null) {
            if (current.invokeLater(runnable)) {
                return;
            }
        }
        EventQueue.invokeLater(runnable);
    }
}
