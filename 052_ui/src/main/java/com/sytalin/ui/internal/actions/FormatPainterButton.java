/*
 * Implements a toolbar format painter. Switching its action on stores the cell format of the
 * selected cell and outlines that cell with a moving dashed line. The next range selection then
 * receives that format. Turning on puts the format in the shared ClipboardCellFormats, registers a
 * SourceRenderer for body cells, and registers this button as the SelectionTracker editor, so
 * selections come back through processSelection, which applies the stored formats through
 * frame.perform. One paint turns the painter off unless a double-click made it sticky; turnOff
 * reverses each step of turnOn and also clears the frame's current editor and cursor.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.api.grid.range.QProjectionCellRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjectionCellRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjectionRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.sytalin.engine.api.QCell;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.render.api.grid.CellRendererExtensionManager;
import com.sytalin.render.api.grid.ICellPainter;
import com.sytalin.render.api.grid.ICellRenderer;
import com.sytalin.render.api.grid.QRenderContext;
import com.sytalin.render.api.grid.QTableCellContext;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.QActionUtils;
import com.sytalin.ui.iapi.spreadsheet.QBodyOrHeaderComponent;
import com.sytalin.ui.internal.Images;
import com.sytalin.ui.internal.clipboard.ClipboardCellFormats;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.grid.MatrixGridComponent;
import com.sytalin.ui.internal.grid.MatrixGridUISelection;
import com.sytalin.ui.internal.spreadsheet.SelectionTracker;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.iapi.TimerUtilities;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.geom.GeometryUtilities;
import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.ui.api.IEditor;
import com.dornelix.general.ui.api.actions.AbstractContextInspectorAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.widgets.IContextConfigurable;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.actions.ActionRegistry;
import com.dornelix.general.ui.iapi.actions.ContextActionWrapper;
import com.dornelix.general.ui.iapi.widgets.InspectorToolBarButton;

import java.awt.BasicStroke;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.border.Border;

public class FormatPainterButton extends InspectorToolBarButton implements IContextConfigurable, SelectionTracker.IEditor, IEditor {

    /**
     * Boolean toggle action behind the button; its value is the active flag, and the painter's
     * tracker, renderer and sticky state live here.
     */
    public class Action extends AbstractContextInspectorAction<Boolean> {

        /**
         * Created on the first setValue call from that context's model frame and reused after;
         * turnOff reads the frame from it.
         */
        protected SelectionTracker selectionTracker = null;
        /**
         * Outline renderer for the source cell; set when the painter turns on, then unregistered
         * and nulled in turnOff.
         */
        private SourceRenderer sourceRenderer = null;
        /**
         * True from turnOn until turnOff; it is the action's value and keeps the action enabled
         * whatever is selected.
         */
        protected boolean active = false;
        /**
         * Set by a double-click while active, shown by the line border, and reset in turnOff; when
         * true, paint leaves the painter on.
         */
        protected boolean sticky = false;

        @Override
        public Boolean getValue(IActionContext context) {
            return active;
        }

        @Override
        public void setValue(IActionContext context, Boolean value) {
            // The tracker is bound to the frame of the first context that sets a value, asks for
            // RANGE selections, and names this button as its editor.
            if (selectionTracker == null)
                selectionTracker = new SelectionTracker(QActionUtils.cInstance.getModelFrame(context), null, FormatPainterButton.this,
                        SelectionTracker.SelectionType.RANGE, false);

            // Turning on needs a cell selection in the context; without one nothing changes, but
            // listeners are still notified below.
            if (value)

                getCellSelection(context).ifPresent(cellSelection -> {
                    MatrixGridComponent<?> grid = context.getInterface(MatrixGridComponent.class);
                    // The outline goes on the first cell of the selection, which isEnabled
                    // normally limits to one cell; 200 is the value passed to the manager for body
                    // renderers.
                    CellRendererExtensionManager
                            .instance().registerRenderer(this.sourceRenderer = new SourceRenderer(cellSelection.getCellIterator().next(), grid), 200,
                            CellRendererExtensionManager.RendererType.BODY);
                    // The source format goes into the shared ClipboardCellFormats store, which
                    // applyFormats reads back in paint.
                    ClipboardCellFormats.instance().setCellFormat(cellSelection.getCellFormat());
                    turnOn();
                });

            else
                turnOff();

            // Fires for both branches so the toolbar's toggle state follows active.
            fireUpdateStateChanged();
        }

        /**
         * While on, the action stays enabled so it can be switched off from any selection.
         */
        protected boolean isEnabled(IActionContext context) {
            // is enabled if the button is on, or a single-cell selection.
            return active || CollectionUtilities.restrict(getCellSelection(context), QInternalFullProjectionCellRange.class).filter(QProjectionCellRange::isSingleCell)
                    .isPresent();
        }

        /**
         * Empty when the context has no grid selection or that selection offers no full projection
         * cell range.
         */
        private Optional<QInternalFullProjectionCellRange> getCellSelection(IActionContext context) {
            return Optional.ofNullable(context.getInterface(MatrixGridUISelection.class))
                    .map(t -> t.getInterface(QInternalFullProjectionCellRange.class));
        }

        protected void turnOn() {
            active = true;
            // Registers this button as the tracker's editor, so finished selections reach
            // processSelection.
            selectionTracker.register(false, FormatPainterButton.this);
        }

        protected void turnOff() {
            // The frame comes from the tracker, so turnOff needs setValue to have run at least
            // once.
            ModelFrame frame = (ModelFrame) selectionTracker.getModelFrame();
            sticky = false;
            active = false;

            // Unregistering stops the outline, and endAnimation cancels its 100 ms repaint task on
            // the shared timer.
            CellRendererExtensionManager.instance().unregisterRenderer(sourceRenderer);

            sourceRenderer.endAnimation();
            sourceRenderer = null;

            selectionTracker.unregister();

            // Clearing the current editor and refreshing the selected view's cursor drops the
            // painter cursor; the grid may be absent, hence the null check.
            frame.setCurrentEditor(null);
            MatrixGridComponent<?> grid = frame.getInterface(MatrixGridComponent.class);
            if (grid != null)
                grid.findViewForSelection().ifPresent(QBodyOrHeaderComponent::updateCursor);
            // Also removes the sticky line border if one was set.
            FormatPainterButton.this.setBorder(EMPTY_BORDER);
            fireUpdateStateChanged();
        }

        public boolean runInTransaction() {
            return false;
        }

        public boolean runSynchronously() {
            return true;
        }

        public void paint(QModelDocumentFrame frame, QInternalFullProjectionRange selection) {
            // The formats are applied inside frame.perform under the localized undo name, because
            // the action itself runs outside a transaction.
            frame.perform(Messages.getString("FormatPainterButton_FormatPainterUndoName"), (IOperation) (VoidOperation) () -> ClipboardCellFormats.instance().applyFormats(selection)); //$NON-NLS-1$
            // A plain painter turns off after one paint; a sticky one stays on for further
            // selections.
            if (!sticky)
                turnOff();

        }

        public void stickyIfActive() {
            if (active) {
                sticky = true;
                FormatPainterButton.this.setBorder(STICKY_BORDER);
            }
        }
    }

    /**
     * A 1-pixel empty border matches the width of the default line border, so the button keeps its
     * size when the sticky border is swapped in and out.
     */
    private static final Border EMPTY_BORDER = BorderFactory.createEmptyBorder(1,1,1,1);
    private static final Border STICKY_BORDER = BorderFactory.createLineBorder(UIUtilities.getColorFromUIManager("ToolBar.stickyBorder")); //$NON-NLS-1$
    /**
     * One thread is shared by every painter instance; each SourceRenderer schedules its animation
     * task on it.
     */
    protected static final ScheduledExecutorService animationTimer = TimerUtilities.newScheduledThreadPool(1, "formatpainter-%d"); //$NON-NLS-1$

    public FormatPainterButton() {
        super(null);
        setBorder(EMPTY_BORDER);
        setAction(ActionRegistry.instance().wrap(new Action()));
        getInspectorAction().setTooltip(MessageFormat.format("<html>{0}<br>{1}</html>", //$NON-NLS-1$
                Messages.getString("FormatPainterAction_TooltipLine1"), //$NON-NLS-1$
                Messages.getString("FormatPainterAction_TooltipLine2"))); //$NON-NLS-1$
    }

    public void configure(Map<String, Object> config, IActionContext context) {
        // The action follows the toolbar's context, the window's, so it sees the cell selection.
        ((ContextActionWrapper<?>) getAction()).setContext(context);
        // Without an icon in the config, the button shows a text label instead.
        ImageIcon icon = (ImageIcon) config.get("icon"); //$NON-NLS-1$
        if (icon != null)
            setIcon(icon);
        else
            setText("Format Painter"); //$NON-NLS-1$
    }

    protected Action getPainterAction() {
        // Unwraps the ContextActionWrapper installed by the constructor to reach the Action
        // instance.
        return (Action)((ContextActionWrapper) (Object) getInspectorAction()).getWrappedAction();
    }

    @Override
    public void processSelection(QInternalProjectionRange spreadsheetSelection, QInternalMatrix parentMatrix, QModelDocumentFrame frame) {
        // Selections that are not full projection ranges, or that cannot take properties, are
        // ignored and leave the painter on.
        if (spreadsheetSelection instanceof QInternalFullProjectionRange && spreadsheetSelection.canApplyProperties())
            getPainterAction().paint(frame, (QInternalFullProjectionRange) spreadsheetSelection);
    }

    @Override
    public void stopEditing(boolean cancel) {
        // The cancel flag makes no difference: Escape, cancelEditing and stopEditing all turn the
        // painter off.
        getPainterAction().turnOff();
    }

    @Override
    public void localDispatchKeyEvent(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
            stopEditing(true);
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    protected void processMouseEvent(MouseEvent e) {
        // In a double-click, the first click goes through super as a normal toggle and turns the
        // painter on; the press and release with click count 2 are consumed, so they make it
        // sticky instead of toggling it off again.
        if ((e.getID() == MouseEvent.MOUSE_RELEASED || e.getID() == MouseEvent.MOUSE_PRESSED) && e.getClickCount() == 2) {
            getPainterAction().stickyIfActive();
            e.consume();
        }
        else {
            super.processMouseEvent(e);
        }
    }

    @Override
    public void cancelEditing() {
        stopEditing(true);
    }

    @Override
    public void stopEditing() {
        stopEditing(false);
    }

    @Override
    public Cursor getHoverCursor() {
        return Images.FORMAT_PAINTER_CURSOR.get();
    }

    @Override
    public boolean hasClickaroundTracker() {
        return true;
    }

    /**
     * Cell renderer that draws a moving dashed outline on the source cell and passes every cell on
     * to the rest of the render context.
     */
    public class SourceRenderer implements ICellRenderer<QTableCellContext> {
        private QCell source;
        private Rectangle bounds;
        private MatrixGridComponent<?> grid;
        /**
         * Advanced once per 100 ms tick; only its value mod 10 affects drawing.
         */
        private int dashPhase = 0;
        private ScheduledFuture<?> currentAnimation;

        public SourceRenderer(QCell cell, MatrixGridComponent<?> grid) {
            source = cell;
            this.grid = grid;
            // Bounds are computed once, and each tick repaints only this rectangle.
            bounds = grid.getCellBounds(grid.getProjection().getCellForLocation(source.getLocation()));
            // Starts at once and repeats every 100 ms until endAnimation cancels it.
            currentAnimation = animationTimer.scheduleAtFixedRate(this::updateAnimation, 0, 100, TimeUnit.MILLISECONDS);
        }

        private void updateAnimation() {
            // Runs on the timer thread; Swing's repaint only queues a repaint of the source cell's
            // area.
            dashPhase = dashPhase + 1;
            grid.repaint(bounds);
        }

        public void endAnimation() {
            dashPhase = 0;
            // The null check makes a second call do nothing; cancel(true) may interrupt a tick
            // that is running.
            if (currentAnimation != null) {
                currentAnimation.cancel(true);
                currentAnimation = null;
            }
        }

        @Override
        public void paintContents(Graphics graphics, Rectangle rect, QTableCellContext cellContext, QRenderContext<QTableCellContext> context) {
            // Only the source cell is outlined, and only in this grid's own projection; the cell
            // is matched with equals.
            if (cellContext.getProjection() == grid.getProjection() && ((Object) cellContext.getCell()).equals(source)) {
                Graphics2D g = (Graphics2D)graphics;
                g.setPaint(ColorUtilities.getSelectionBaseColor());
                // A 5-on, 5-off dash repeats every 10 units, and the phase 9 - (dashPhase % 10)
                // steps down by one each tick: dashPhase 0 gives 9, 9 gives 0 and 10 gives 9
                // again, so the dashes move one unit per tick and repeat every second.
                g.setStroke(new BasicStroke(3, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND, 1, new float[] {5, 5}, 9 - (dashPhase % 10)));
                // The 3-pixel stroke is drawn on the cell rectangle inset by 1 pixel on each side.
                g.draw(GeometryUtilities.createInsetRectangle(rect, new Insets(1,1,1,1)));
            }
            // Runs for every cell, outlined or not, so the other renderers and the cell's normal
            // content still paint.
            context.paintContents(graphics, rect, cellContext);
        }

        @Override
        public ICellPainter<QTableCellContext> copy() {
            // The copy is a new renderer for the same cell and grid, and its constructor schedules
            // its own animation task.
            return new SourceRenderer(source, grid);
        }
    }
}
