/*
 * Builds and drives an in-place text editor for spreadsheet data cells and header cells, and
 * paints those cells by handing off to a painter render context. getEditorComponent decides from
 * the triggering event whether to edit at all. It records the host grid component, the undo label
 * and the value constraint, then configures a SubxPlainTextCell.Editor and seeds it with either
 * the typed character or the cell's current string. The editor's action, its cancel action and
 * EditorKeyListener all lead back to stopEditing or cancelEditing, which report the end of the
 * edit to the saved QEditContext and clear the shared editing fields. Three nested subclasses
 * supply the operation name, the constraint and the line-break policy for table cells, item
 * descriptors and axis nodes.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.core.api.QFormat;
import com.sytalin.engine.api.constraint.QInputCellConstraint;
import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.ui.api.grid.render.ICellEditor;
import com.sytalin.render.api.grid.QCellContext;
import com.sytalin.ui.api.grid.render.QEditContext;
import com.sytalin.render.api.grid.QItemDescriptorContext;
import com.sytalin.render.api.grid.QNodeContext;
import com.sytalin.render.api.grid.QRenderContext;
import com.sytalin.render.api.grid.QTableCellContext;
import com.sytalin.ui.internal.grid.AbstractCellComponent;
import com.sytalin.ui.internal.grid.MatrixGridComponent;
import com.dornelix.general.core.api.Direction;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.general.ui.api.IEditor;
import com.dornelix.general.ui.iapi.KeyboardUtilities;
import com.dornelix.general.ui.iapi.editors.SubxPlainTextCell;
import com.dornelix.general.ui.iapi.help.ContextMenuFactory;

import java.awt.AWTEvent;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.border.EmptyBorder;

/**
 * Abstract editor for x or y header rows/columns and data cells.
 * <p>
 * operationName - name of undoable operation if the cell is edited.
 * <p>
 *
 * @see          SytalinHeaderRenderer
 */
public abstract class SytalinCellEditor<C extends QCellContext>
        implements ICellEditor<C> {

    /**
     * Reads the constraint straight from the node context; HeaderNodeEditor uses this as its
     * getValueConstraint.
     */
    protected static QInputCellConstraint getInputValueConstraint(
            QNodeContext cellContext) {
        return cellContext.getValueConstraint();
    }

    /**
     * The editor of the edit in progress: set by getEditorComponent and cleared by stopEditing or
     * cancelEditing. The key listener checks it before acting on any key.
     */
    protected SubxPlainTextCell.Editor currentEditingComp;

    /**
     * Edit context of the active edit; stopEditing and cancelEditing only report an end of edit
     * while both this and currentEditingComp are set.
     */
    protected QEditContext target;

    /**
     * Host grid component, overwritten on every edit start and every paint call; getSpreadsheet
     * and the Enter handling reach the grid through it.
     */
    protected AbstractCellComponent<Object> parent;

    /**
     * Undo label captured at edit start and passed to performOperation when the edit is committed.
     */
    protected String operationName;

    /**
     * Constraint captured at edit start from the subclass hook; it is null for item descriptor
     * edits.
     */
    protected QInputCellConstraint constraint;

    /**
     * Returns null with no side effects when isEditableEvent rejects the event; otherwise the
     * event is consumed so the grid does not also act on it.
     */
    @Override
    public IEditor getEditorComponent(
            InputEvent event, final C cellContext, final QEditContext context) {
        if (!isEditableEvent(event)) {
            return null;
        }
        if (event != null) {
            event.consume();
        }
        // Must be set before createEditorComponent and the context-menu setup, since both reach
        // the spreadsheet through getSpreadsheet, which reads parent.
        parent = (AbstractCellComponent) context.getComponent();
        operationName = getOperationName(cellContext);
        constraint = getValueConstraint(cellContext);

        final QFormat.Single format = cellContext.getFormat();

        int height = context.getTargetBounds().height;
        // The Graphics obtained from the component is disposed in the finally block even if font
        // measuring throws.
        Graphics measureGraphics = context.getComponent().getGraphics();
        int textHeight;
        try {
            textHeight = measureGraphics.getFontMetrics(
                    FontUtilities.getFont(format)).getHeight();
        } finally {
            measureGraphics.dispose();
        }

        // wrap only when the cell is tall enough for more than one line
        boolean wrap = height >= 1.5 * textHeight;

        // Example: with a 12-pixel line height the wrap threshold is 18, so a 20-pixel-tall cell
        // gets a wrapping editor and a 16-pixel one does not.
        currentEditingComp = createEditorComponent(wrap);

        // Saved before the actions are installed; stopEditing and cancelEditing do nothing while
        // target is null.
        target = context;
        ContextMenuFactory.setupContextMenu(currentEditingComp,
                getSpreadsheet(), currentEditingComp);
        // Setup the "return keystroke ends editing" to simulate the
        // previously used means of ending editing.

        currentEditingComp.setAction(new AbstractAction() {
            // The editor's default action commits the text through stopEditing.
            @Override
            public void actionPerformed(ActionEvent e) {
                stopEditing();
            }
        });

        // The cancel action ends the edit without storing the text.
        currentEditingComp.setCancelAction(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cancelEditing();
            }
        });

        // If the user starts editing prematurely without commiting the changes and
        // by means of other keyboard keystrokes a selection change is triggered
        // stop the editing and commit the changes.
        boolean okToUseArrowsToEndEdit = event instanceof KeyEvent;
        // Only CellEditor returns true; for header editors Enter always commits, even with Ctrl
        // held.
        boolean allowLineBreaks = useLineBreaks();
        // Arrow keys end the edit only when it began from a key press; after a double-click or a
        // null event the listener leaves arrow keys to the editor.
        currentEditingComp.addKeyListener(new EditorKeyListener(okToUseArrowsToEndEdit, allowLineBreaks));

        currentEditingComp.setFont(FontUtilities.getFont(format));
        Alignment.HorizontalAlignment halign = format.getHorizontalAlignment();
        // Automatic alignment is resolved to the cell's own automatic alignment so the editor gets
        // a concrete value.
        if (halign == Alignment.HorizontalAlignment.Automatic) {
            halign = cellContext.getAutomaticAlignment();
        }
        currentEditingComp.setHorizontalAlignment(halign);
        currentEditingComp.setVerticalAlignment(format.getVerticalAlignment());
        // The two-pixel left and right insets match the text rectangle used by the header
        // renderers (x + 2, width - 4).
        currentEditingComp.setBorder(new EmptyBorder(0, 2, 0, 2));

        String value = null;

        // A typing start replaces the content with the typed character, so pressing 'a' opens the
        // editor holding "a"; any other start shows the cell's current string value.
        if (event instanceof KeyEvent) {
            value = "" + ((KeyEvent) event).getKeyChar();
        } else {
            value = cellContext.getStringValue();
        }
        currentEditingComp.edit(value);

        return currentEditingComp;
    }

    /**
     * Default builds the editor bound to the spreadsheet, so parent must already be set when this
     * runs.
     */
    protected SubxPlainTextCell.Editor createEditorComponent(boolean wrap) {
        return new SubxPlainTextCell.Editor(getSpreadsheet(), wrap);
    }

    /**
     * Label for the undoable operation run when the edit is committed.
     */
    protected abstract String getOperationName(C cellContext);

    /**
     * May return null when the cell kind has no input constraint.
     */
    protected abstract QInputCellConstraint getValueConstraint(C cellContext);

    /**
     * When true, Ctrl+Enter is not intercepted by the key listener and reaches the editor instead
     * of committing.
     */
    protected abstract boolean useLineBreaks();

    /**
     * Default keeps the bounds as given; subclasses may override it to reshape the editor.
     */
    protected Rectangle adjustEditorBounds(Rectangle bounds) {
        return bounds;
    }

    /**
     * A null event, meaning a programmatic start, always allows editing. A mouse start needs a
     * double click of button 1 with a modifier bit inside the fixed mask, and the accepted event
     * is consumed. A key start needs a character other than '=' that KeyboardUtilities accepts.
     * Every other event returns false.
     */
    protected boolean isEditableEvent(
            AWTEvent event) {
        if (event == null) {
            return true;
        }
        if (event instanceof MouseEvent) {
            MouseEvent e = (MouseEvent) event;
            boolean handle =
                    (e.getModifiers() & 0x1f5) != 0 &&
                            e.getButton() == MouseEvent.BUTTON1 &&
                            e.getClickCount() == 2;
            if (handle) {
                e.consume();
            }
            return handle;
        } else if (event instanceof KeyEvent) {
            if (((KeyEvent) event).getKeyChar() != '=' &&
                    KeyboardUtilities.shouldBeginEdit((KeyEvent) event)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports an uncommitted end only while an edit is active, but clears both fields regardless,
     * so a second call does nothing.
     */
    public void cancelEditing() {
        if (currentEditingComp != null && target != null) {
            target.didEndEdit(false);
        }
        currentEditingComp = null;
        target = null;
    }

    /**
     * Copies target and text into locals, then runs setCurrentEditingValue inside performOperation
     * so the change is undoable under operationName. The finally block reports a committed end and
     * clears the fields even if the operation throws. target is nulled before didEndEdit, so a
     * stopEditing or cancelEditing reached from that callback is a no-op.
     */
    public void stopEditing() {
        if (currentEditingComp != null && target != null) {
            final QEditContext context = target;
            final String text = currentEditingComp.getText();
            try {
                context.performOperation(operationName,
                        new VoidOperation() {
                            @Override
                            public void execute() {
                                context.setCurrentEditingValue(text);
                            }
                        });
            } finally {
                target = null;
                context.didEndEdit(true);
                currentEditingComp = null;
            }
        }
    }

    /**
     * Records the host component, then hands background painting to a painter render context
     * created from the given one.
     */
    @Override
    public void paintBackground(
            Graphics graphics,
            Rectangle cellRect,
            C cellContext,
            QRenderContext<C> renderContext) {
        parent = (AbstractCellComponent) renderContext.getComponent();
        QRenderContext painterRenderContext =
                renderContext.createPainterRenderContext();
        painterRenderContext.paintBackground(graphics, cellRect, cellContext);
    }

    /**
     * Same as paintBackground, but for the cell contents.
     */
    @Override
    public void paintContents(
            Graphics graphics,
            Rectangle cellRect,
            C cellContext,
            QRenderContext<C> renderContext) {
        parent = (AbstractCellComponent) renderContext.getComponent();
        QRenderContext painterRenderContext =
                renderContext.createPainterRenderContext();
        painterRenderContext.paintContents(graphics, cellRect, cellContext);
    }

    /**
     * Null until an edit start or a paint call has set parent.
     */
    protected MatrixGridComponent<?> getSpreadsheet() {
        return parent != null ? parent.getSpreadsheet() : null;
    }

    /**
     * Editor for table data cells: the constraint is the first entry of type QInputCellConstraint
     * in the cell's list, and line breaks are allowed.
     */
    public static class CellEditor extends SytalinCellEditor<QTableCellContext> {
        @Override
        protected String getOperationName(QTableCellContext cellContext) {
            return Messages.getString("CellEditor_SetCellValueUndoMessage");
        }

        @Override
        protected QInputCellConstraint getValueConstraint(QTableCellContext cellContext) {
            return QInputCellConstraintList.Util.getConstraint(
                    cellContext.getValueConstraints(),
                    QInputCellConstraint.class);
        }

        /**
         * Returns a new object that is based on the state of the current painter.
         * Anything that part of the rendering state is copied but volatile state
         * such as cache is not copied.
         */
        @Override
        public ICellEditor<QTableCellContext> copy() {
            // A fresh instance, so the copy shares no editing state with this one.
            return new CellEditor();
        }

        @Override
        protected boolean useLineBreaks() {
            return true;
        }
    }

    /**
     * Editor for item descriptor headers: no input constraint and no line breaks.
     */
    public static class HeaderItemDescriptorEditor
            extends SytalinCellEditor<QItemDescriptorContext> {
        @Override
        protected String getOperationName(QItemDescriptorContext cellContext) {
            return Messages.getString("CellEditor_SetItemDescriptorUndoMessage");
        }

        @Override
        protected QInputCellConstraint getValueConstraint(QItemDescriptorContext cellContext) {
            return null;
        }

        /**
         * Returns a new object that is based on the state of the current painter.
         * Anything that part of the rendering state is copied but volatile state
         * such as cache is not copied.
         */
        @Override
        public ICellEditor<QItemDescriptorContext> copy() {
            return new HeaderItemDescriptorEditor();
        }

        @Override
        protected boolean useLineBreaks() {
            return false;
        }
    }

    /**
     * Editor for axis node headers; its undo label depends on the node's depth.
     */
    public static class HeaderNodeEditor extends SytalinCellEditor<QNodeContext> {
        @Override
        protected String getOperationName(QNodeContext cellContext) {
            // The cast assumes the target node is a QInternalNode. Depth 1 gets the item-name
            // label; any deeper node gets the group-name label.
            QInternalNode node =
                    (QInternalNode) cellContext.getTargetNode();
            if (node.getDepth() == 1) {
                return Messages.getString("CellEditor_SetItemNameUndoMessage");
            } else {
                return Messages.getString("CellEditor_SetGroupNameUndoMessage");
            }
        }

        @Override
        protected QInputCellConstraint getValueConstraint(QNodeContext cellContext) {
            return SytalinCellEditor.getInputValueConstraint(cellContext);
        }

        /**
         * Returns a new object that is based on the state of the current painter.
         * Anything that part of the rendering state is copied but volatile state
         * such as cache is not copied.
         */
        @Override
        public ICellEditor<QNodeContext> copy() {
            return new HeaderNodeEditor();
        }

        @Override
        protected boolean useLineBreaks() {
            return false;
        }

    }

    /**
     * Non-static, so it reads the outer editor's currentEditingComp, parent and spreadsheet at key
     * time rather than at construction.
     */
    public class EditorKeyListener implements KeyListener {
        private boolean arrowKeysActive;
        private boolean allowLineBreaks;

        public EditorKeyListener(boolean arrowKeysActive, boolean allowLineBreaks) {
            this.arrowKeysActive = arrowKeysActive;
            this.allowLineBreaks = allowLineBreaks;
        }

        @Override
        public void keyPressed(KeyEvent e) {
            // Escape cancels. Arrows (when enabled), Tab and Shift+Tab commit and move the
            // selection by one cell. Enter commits and leaves the next move to parent. Shift
            // variants are tested before the plain Tab and Enter checks, which would also match
            // them.
            if (currentEditingComp != null) {
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    e.consume();
                    currentEditingComp.cancelEditing();
                } else if (arrowKeysActive && e.getKeyCode() == KeyEvent.VK_UP) {
                    e.consume();
                    currentEditingComp.stopEditing();
                    getSpreadsheet().getSelectionHandler().moveSelectionByOne(Direction.cUp, false);
                } else if (arrowKeysActive && e.getKeyCode() == KeyEvent.VK_DOWN) {
                    e.consume();
                    currentEditingComp.stopEditing();
                    getSpreadsheet().getSelectionHandler().moveSelectionByOne(Direction.cDown, false);
                } else if (arrowKeysActive && e.getKeyCode() == KeyEvent.VK_LEFT) {
                    e.consume();
                    currentEditingComp.stopEditing();
                    getSpreadsheet().getSelectionHandler().moveSelectionByOne(Direction.cLeft, false);
                } else if (arrowKeysActive && e.getKeyCode() == KeyEvent.VK_RIGHT) {
                    e.consume();
                    currentEditingComp.stopEditing();
                    getSpreadsheet().getSelectionHandler().moveSelectionByOne(Direction.cRight, false);
                } else if (e.getKeyCode() == KeyEvent.VK_TAB
                        && (e.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != 0) {
                    e.consume();
                    currentEditingComp.stopEditing();
                    getSpreadsheet().getSelectionHandler().moveSelectionByOne(Direction.cLeft, false);
                } else if (e.getKeyCode() == KeyEvent.VK_TAB) {
                    e.consume();
                    currentEditingComp.stopEditing();
                    getSpreadsheet().getSelectionHandler().moveSelectionByOne(Direction.cRight, false);
                } else if (e.getKeyCode() == KeyEvent.VK_ENTER && (e.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != 0) {
                    e.consume();
                    currentEditingComp.stopEditing();
                    parent.endEditingWithShiftReturn();
                } else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    // treat it like the default button
                    if (!allowLineBreaks || !e.isControlDown()) {
                        e.consume();
                        currentEditingComp.stopEditing();
                        parent.endEditingWithReturn();
                    }
                } else {
                    // Unhandled keys return here, so only handled keys, or any key while no edit
                    // is active, refresh the action context.
                    return;
                }
            }
            // Runs after every handled key, so actions that depend on the editing state are
            // updated.
            getSpreadsheet().actionContextChanged();
        }

        @Override
        public void keyReleased(KeyEvent e) {
        }

        @Override
        public void keyTyped(KeyEvent e) {
        }
    }
}
