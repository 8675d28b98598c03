/*
 * Shows an aggregate (sum, count, average and so on) of the currently selected cells in a
 * status-bar label, using the mode from CalculatorModePreference. Mode changes, calculation events
 * from the model and context changes from the ModelFrame all lead into updateCalculator(), which
 * coalesces requests into a single event-thread task. That task aborts any running CalcSession,
 * then queues a new one on a single-thread executor. The session walks the selection off the event
 * thread and hands its formatted result back through setText, which touches the label only on the
 * event thread. The session field, guarded by the panel's monitor, connects the aborting thread
 * with the worker.
 */
package com.sytalin.ui.internal.general;

import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.iapi.view.spreadsheet.CellIterator;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjectionCellRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjectionRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.iapi.QInternalCell;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.ui.internal.grid.MatrixGridUISelection;
import com.dornelix.general.core.api.change.Change;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.WeakReferenceListener;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.iapi.progress.InvokeLaterRunner;
import com.dornelix.general.ui.iapi.widgets.InspectorCheckBoxMenuItem;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class CalculatorPanel extends UpdatablePanel implements MouseListener
{
    protected ModelFrame modelFrame;
    protected CalculatorMode mode;
    protected JLabel label;

    /**
     * Registered on the frame's model in setModel, and removed there again when the frame changes.
     */
    protected QModel.CalculationThreadListener modelListener =
        new CalculationListener();

    private class CalculationListener extends QInternalModel.ListenerAdapter
        implements QModel.CalculationThreadListener
    {

        public void calculationIterationDidComplete(QModel sender)
        {
        }

        public void calculationIterationWillBegin(QModel sender)
        {
        }

        /**
         * Recomputes after each finished calculation run, so the label reflects the new cell
         * values.
         */
        public void calculationRunEnded(QModel sender)
        {
            if (modelFrame != null)
            {
                updateCalculator();
            }
        }

        /**
         * Posted as a non-significant Change: redo aborts the running session and undo recomputes.
         * calculationTurnedOn below is the exact inverse.
         */
        public void calculationTurnedOff(QModel sender)
        {
            new Change()
            {
                public boolean isSignificant()
                {
                    return false;
                }

                public void redo()
                {
                    abortCurrentSession();
                }

                public void undo()
                {
                    if (modelFrame != null)
                    {
                        updateCalculator();
                    }
                }

            }.post();
        }

        public void calculationTurnedOn(QModel sender)
        {
            new Change()
            {
                public boolean isSignificant()
                {
                    return false;
                }

                public void undo()
                {
                    abortCurrentSession();
                }

                public void redo()
                {
                    if (modelFrame != null)
                    {
                        updateCalculator();
                    }
                }
            }.post();
        }

        public void calculationRunInterrupted(QModel sender)
        {
        }

        public void calculationRunStarting(QModel sender)
        {
        }

        public void calculationThreadException(QModel sender,
            Throwable exception)
        {
        }
    }

    /**
     * Only context changes from the frame this panel is attached to trigger a recompute.
     */
    protected IActionContext.Listener actionContextListener =
        new IActionContext.ListenerAdapter()
        {
            public void contextChanged(IActionContext source)
            {
                if (source == modelFrame)
                {
                    updateCalculator();
                }
            }
        };

    public CalculatorPanel()
    {
        this(null);
    }

    public CalculatorPanel(ModelFrame model)
    {
        // Besides being registered through WeakReferenceListener.create, the adapter is kept in
        // the listener field, so it stays reachable as long as the panel does.
        listener = new CalculatorModePreference.ListenerAdapter()
        {
            public void calculatorModeChanged(
                CalculatorModePreference.StandAloneNotifier source,
                CalculatorMode newMode)
            {
                // The switch is posted as a ValueChange from the current mode to the new one, and
                // its set method applies a value through updateMode.
                new ValueChange<CalculatorMode>(mode, newMode)
                {
                    protected void set(CalculatorMode value)
                    {
                        updateMode(value);
                    }
                }.post();
            }
        };

        CalculatorModePreference.cPreferenceChangeNotifier
            .addListener(WeakReferenceListener.create(listener));

        mode = CalculatorModePreference.getMode();

        setBackground(UIManager.getDefaults().getColor("menuBarBackground"));
        setBorder(new EmptyBorder(0,2,0,2));

        setLayout(new BorderLayout());
        label = new JLabel()
        {
            // The tooltip is worked out on each hover from the current mode, so it needs no
            // refresh when the mode changes.
            public String getToolTipText(MouseEvent event)
            {
                if (mode == CalculatorMode.None)
                {
                    return Messages.getString("CalculatorPanel_Tooltip0");
                }
                else
                {
                    return Printf.format(Messages.getString("CalculatorPanel_Tooltip1"), new Object[]{mode});
                }
            };
        };

        label.setForeground(ModelFrame.sStatusBarForegroundColor);
        ToolTipManager.sharedInstance().registerComponent(label);
        add(label, BorderLayout.CENTER);

        // Runs after the label exists, because setModel attaches the mouse listener to it and
        // starts a recompute.
        setModel(model);

        update();
    }


    protected void updateMode(CalculatorMode m)
    {
        mode = m;

        update();
        updateCalculator();
    }

    public void setModel(ModelFrame model)
    {
        // Detaches the frame listener, the model listener and the popup mouse listener from the
        // old frame before attaching them to the new one. Without this, a replaced frame would
        // keep triggering updates on this panel.
        if (modelFrame != null)
        {
            modelFrame.removeListener(actionContextListener);

            if (modelFrame.getModel() != null)
                modelFrame.getModel().removeListener(modelListener);

            label.removeMouseListener(this);
        }
        modelFrame = model;
        if (modelFrame != null)
        {
            modelFrame.addListener(actionContextListener);

            QInternalModel sytalinModel = modelFrame.getModel();
            if (sytalinModel != null)
                sytalinModel.addListener(modelListener);

            // The mode popup is reachable only while a frame is attached.
            label.addMouseListener(this);
        }
        updateCalculator();
    }

    public Dimension getPreferredSize()
    {
        Dimension d = super.getPreferredSize();
        int w = 200;

        FontMetrics fm = getFontMetrics(getFont());
        if (fm != null)
        {
            // Reserves room for a typical label such as this sample, or 200 pixels when no font
            // metrics are available, but never shrinks below the layout's own preferred width.
            w = fm.stringWidth("Average: 88.88");
        }
        d.width = Math.max(w, d.width);

        int h = 12;
        if (fm != null)
        {
            h = fm.getHeight();
        }
        d.height = Math.max(h, d.height);
        return d;
    }

    /**
     * While true, an update is already queued on the event thread, so further requests before it
     * runs are merged into that one.
     */
    private boolean updatePosted = false;
    protected void updateCalculator()
    {
        if( !updatePosted )
        {
            updatePosted = true;
            SwingUtilities.invokeLater(new InvokeLaterRunner(this)
            {
                protected void doRun()
                {
                    // Skips the update during worker-thread operations or while calculation is
                    // suspended. The flag is reset so the next event, such as calculationRunEnded,
                    // can queue a new update.
                    if (modelFrame != null &&
                        (modelFrame.inWorkerThreadOperation() ||
                        (modelFrame.getModel() != null &&
                        modelFrame.getModel().isCalculationSuspended())))
                    {
                        updatePosted = false;
                        return;
                    }

                    try
                    {
                        MatrixGridUISelection selection = null;
                        if (modelFrame != null)
                            selection =
                                modelFrame.getInterface(MatrixGridUISelection.class);
                        if(selection != null)
                            updateCalculator(selection);
                        else
                            updateCalculator(null);
                    }
                    finally
                    {
                        // Resetting in finally keeps the flag from staying true if the update
                        // throws, which would otherwise block every later update.
                        updatePosted = false;
                    }
                }
            });
        }
    }

    static class CalculationException extends Exception
    {
        CalculationException( String message )
        {
            super( message );

        }
    }

    /**
     * A single thread runs sessions one at a time, in the order they were submitted.
     */
    Executor executor = Executors.newSingleThreadExecutor();
    CalcSession session;

    /**
     * Called by a CalcSession when it starts, with itself, and when it finishes, with null.
     * notifyAll wakes any thread waiting in abortCurrentSession.
     */
    private synchronized void setCurrent(CalcSession session) {
        this.session= session;
        notifyAll();
    }

    /**
     * Flags the running session and waits on the monitor, which wait releases, until the session's
     * finally block calls setCurrent. If no session is running this returns at once. An interrupt
     * ends the wait silently.
     */
    private synchronized void abortCurrentSession()  {
        if(session!= null) {
            session.abort();
            try
            {
                wait();
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    private class CalcSession implements  Runnable {
        QInternalFullProjectionRange selection;
        CalculatorMode.Session session;
        /**
         * Volatile, so that an abort set on another thread is seen by the worker loop on its next
         * check.
         */
        transient volatile boolean abort;

        public CalcSession(QInternalFullProjectionRange selection, CalculatorMode.Session session) {
            this.selection = selection;
            this.session = session;
            abort = false;
        }

        public void abort()
        {
            abort = true;
        }

        public void run()
        {
            // Registers itself before any work, so an abort that arrives during the walk can reach
            // this session.
            setCurrent(this);

            try {

                CellIterator iterator = selection.getCellIterator();
                if (iterator == null)
                {
                    return;
                }
                long cellCount = selection.getCellCount();
                // Very large selections show a placeholder at once, because the walk may take a
                // while before the result replaces it.
                if(cellCount > 100000)
                    setText("...");

                QInternalFullProjection projection = selection.getProjection();
                RowColumn rc = new RowColumn();
                while (iterator.hasNext() && !abort)
                {
                    QInternalCell cell = iterator.nextCell();
                    // Passes the previous RowColumn back in and uses whatever comes back. A null
                    // result means the location has no row and column in this projection, and that
                    // cell is skipped together with collapsed cells.
                    rc = projection.getCellForLocation(cell.getLocation(), rc);
                    if(rc != null && !projection.isCellCollapsed(rc.row, rc.column))
                        session.visit(cell);
                }

                // An aborted session writes nothing, so its partial result never overwrites the
                // label that the newer request sets.
                if(abort)
                    return;

                // Do not display the result if it is Infinity or NaN, e.g. Minimum over cells without numbers
                final double result = session.result();
                if(Double.isInfinite(result) || Double.isNaN(result))
                {
                    setText("");
                    return;
                }

                setDisplayValue(session.result(), selection);

            } finally {
                // Clears the current session and wakes any waiter in every exit path, including
                // the early returns and exceptions.
                setCurrent(null);
            }
        }
    }

    protected void updateCalculator(MatrixGridUISelection sheet)
    {
        // Aborts first, so a session still running for an older selection or mode cannot finish
        // after this request and show a stale value.
        abortCurrentSession();
        
        if (sheet == null || mode == CalculatorMode.None)
        {
            setText("");
            return;
        }

        QInternalProjectionRange selection = sheet.getSelectedProjectionRange();

        // Computes only for a valid selection of more than one cell that is a full projection
        // range. For example, a single selected cell clears the label instead of showing its own
        // value.
        if(sheet.getIsValid() && selection.getCellCount() > 1 && selection instanceof QInternalFullProjectionRange) {
            executor.execute(new CalcSession((QInternalFullProjectionRange)selection, mode.createSession() ));
        } else {
            setText("");
        }
    }


    private void setDisplayValue(double value, QInternalFullProjectionRange selection)
    {
        // Use format of the first cell for further formatting
        INumberFormat format = null;
        // Counts are formatted with the general format, not with the first cell's format, such as
        // a currency or date.
        if(mode == CalculatorMode.Count || mode == CalculatorMode.CountA) {
            format = XStandardNumberFormat.cFactory.getNumberFormat("general", null);
        } else {
            if(selection instanceof QInternalFullProjectionCellRange) {
                // Get format from first cell
                RowColumn rc = ((QInternalFullProjectionCellRange)selection).getStartCell();
                format = selection.getProjection().getCellFormatAt(rc.row,rc.column).getNumberFormat();
            } else {
                // Get format from the first cell
                CellIterator iterator = selection.getCellIterator();
                if(iterator.hasNext()) {
                    QInternalCell cell = iterator.nextCell();
                    format = selection.getProjection().getCellFormatFor(cell.getLocation()).getNumberFormat();
                } else {
                    // Falls back to the general format when the selection yields no cell to borrow
                    // a format from.
                    format = XStandardNumberFormat.cFactory.getNumberFormat("general", null);
                }
            }
        }
        setText(format.format(value));
    }

    /**
     * May be called from the executor thread, so the label is updated only inside the invokeLater
     * task.
     */
    void setText(final String value) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                String text;
                if(value.length() > 0) {
                    String calc = mode.getLabel();
                    // Mode labels that start with either of these two message strings are cut to
                    // their first three characters before the colon and the value are appended.
                    if(calc.startsWith(Messages.getString("CalculatorPanel0")) || calc.startsWith(Messages.getString("CalculatorPanel1")))
                        calc = calc.substring(0,3);
                    text = calc + ": " + value;
                } else {
                    // An empty value clears the whole label, so no mode name is shown without a
                    // number.
                    text = "";
                }
                label.setText(text);
                // invalidate followed by validate lays the label out again at once for the new
                // text width.
                label.invalidate();
                label.validate();
            }
        });
    }

    public void mouseClicked(MouseEvent e)
    {
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    /**
     * The popup is checked on both press and release, because Swing platforms differ on which of
     * the two events is the popup trigger.
     */
    public void mousePressed(MouseEvent e)
    {
        if(e.isPopupTrigger())
           showModePopup();
    }

    public void mouseReleased(MouseEvent e)
    {
        if(e.isPopupTrigger())
            showModePopup();
    }

    private JPopupMenu menu;
    protected void showModePopup() {
        // The menu is built once and reused. It has one check-box item per mode and a separator
        // after the first mode, None.
        if(menu == null) {
            menu = new JPopupMenu();
            for(int ct=0; ct<CalculatorMode.values().length; ct++) {
                AbstractInspectorAction<Boolean> action = new PopupAction(CalculatorMode.values()[ct]);
                addAction(action);
                InspectorCheckBoxMenuItem item = new InspectorCheckBoxMenuItem(action);
                menu.add(item);
                if(ct == 0)
                    menu.addSeparator();
            }
        }
        update();
        menu.show(this,0,getHeight());
    }

    protected class PopupAction extends AbstractInspectorAction<Boolean> {
        CalculatorMode modality;

        PopupAction(CalculatorMode modality) {
            this.modality = modality;
            putValue(AbstractInspectorAction.NAME, modality.getLabel());
        }

        public void performAction(ActionEvent e) {
            if(modelFrame != null) {
                // With a frame attached, the switch runs through modelFrame.perform under a
                // formatted name; with no frame it is applied directly.
                modelFrame.perform(Printf.format(Messages.getString("CalculatorPanel2"), new Object[]{modality}), new VoidOperation() {
                    public void execute()
                    {
                        setMode(modality);
                    }
                });
            } else {
                setMode(modality);
            }
        }

        /**
         * Sets the panel's mode at once and then persists it. CalculatorModePreference.setMode
         * also notifies this panel's own preference listener, which posts a ValueChange for the
         * same switch.
         */
        private void setMode(CalculatorMode modality)  {
            mode = modality;
            CalculatorModePreference.setMode(modality);
            update();
            updateCalculator();
        }

        protected void updateAction() {
            // Marks this item as checked only when its mode is the panel's current mode.
            setCurrentValue(mode == modality);
        }
    }

    private IListener listener;
}
