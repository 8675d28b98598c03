package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.core.api.grid.range.QProjectionCellRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.grid.QMatrixViewSelection;
import com.sytalin.ui.iapi.QInternalModelDocumentFrame;
import com.sytalin.ui.iapi.spreadsheet.IMatrixCursorProvider;
import com.sytalin.ui.iapi.spreadsheet.MatrixCursorRegistry;
import com.sytalin.ui.iapi.spreadsheet.QBodyOrHeaderComponent;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.grid.MatrixGridComponent;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.KeyboardUtilities;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Links a formula editor to a document frame. Selections made in the frame are written into the
 * editor as text until the user clicks or types printable characters in the editor, which ends
 * that contribution.
 */
public class SelectionTracker {

    private QModelDocumentFrame frame;
    private QMatrix matrix;
    /**
     * The unqualified IEditor is the nested interface below. The library IEditor is written out in
     * full in register.
     */
    private IEditor editor;
    private SelectionType selectionType;
    /**
     * When false, a selection is processed only if the context has a MatrixGridComponent that is
     * not in a drag selection.
     */
    private boolean updateDuringDrag;

    private SelectionListener selectionListener;
    private TextEditorListener editorListener;
    private KeyEventSnatcher keySnatcher;
    private SelectionCursorProvider cursorProvider;

    /**
     * Possible types of selections supported by the selection tracker.
     */
    public enum SelectionType {
        CELL, RANGE;
    }

    /**
     * Definition for editor that works with the selection tracker.
     */
    public interface IEditor {
        /**
         * Returns true if the most recent selection in the spreadsheet is valid.
         * 
         * @return A value of <code>true</code> if the cell or selection in the spreadsheet is valid.
         */
        default boolean hasValidSelection() {
            return true;
        }

        /**
         * This is the method called after every selection event.
         * 
         * @param spreadsheetSelection the new selection
         */
        default void processSelection(QInternalProjectionRange spreadsheetSelection, QInternalMatrix parentMatrix,
                QModelDocumentFrame frame) {
            // A selection that cannot be stringified contributes the localized invalid-selection
            // text instead.
            final String newSelectionString = spreadsheetSelection.stringify(parentMatrix);
            if (newSelectionString != null) {
                contributeAndSelect(newSelectionString);
            } else {
                contributeAndSelect(Messages.getString("FormulaTextEditor_InvalidSelection")); //$NON-NLS-1$
            }
        }

        /**
         * This method contributes the new text to the expression while it is not the focus of
         * the application.
         * 
         * @param newText the text to contribute
         */
        default void contributeAndSelect(String newText) {}

        /**
         * Signals the end of a contribution from the selection, for example when the user clicks or types in the
         * editor after selecting a cell. The subsequent selection is then handled as a new contribution.
         */
        default void endContribution() {}

        /**
         * When the expression is being contributed to using the selection tracker, the focus may be in the spreadsheet.
         * This brings the editor's parent frame to the front so that typing goes to the editor.
         */
        default void moveParentFrameToFront() {}

        void stopEditing(boolean commit);

        /**
         * Dispatch KeyEvent locally.
         */
        void localDispatchKeyEvent(KeyEvent e);

        JComponent getComponent();

        /**
         * Return the cursor to be displayed while hovering over the spreadsheet during selection; may be null.
         */
        default Cursor getHoverCursor() {
            return null;
        }
    }

    /**
     * Tracks the selection between an editor and a document frame.
     */
    public SelectionTracker(QModelDocumentFrame frame, QMatrix matrix, IEditor editor, SelectionType selectionType,
            boolean updateDuringDrag) {
        this.frame = frame;
        this.matrix = matrix;
        this.editor = editor;
        this.selectionType = selectionType;
        this.updateDuringDrag = updateDuringDrag;
        selectionListener = new SelectionListener();
        editorListener = new TextEditorListener();
        // Keys typed elsewhere are forwarded only to formula editors.
        keySnatcher = editor.getComponent() instanceof IFormulaTextEditor
                ? new KeyEventSnatcher((IFormulaTextEditor) editor.getComponent()) : null;
        cursorProvider = new SelectionCursorProvider();
    }

    /**
     * Returns the model frame handled by this tracker
     * 
     * @return The model frame
     */
    public QModelDocumentFrame getModelFrame() {
        return this.frame;
    }

    /**
     * Activates selection tracking. User selection in the spreadsheet and text editor will transfer between the two.
     */
    public void register(boolean changeBackground, com.dornelix.general.ui.api.IEditor widget) {

        ((ModelFrame) frame).stopEditing();
        ((ModelFrame) frame).setCurrentEditor(widget);

        // Any current frame edit is stopped before the widget becomes the current editor.
        this.frame.addListener(selectionListener);
        this.editor.getComponent().addKeyListener(editorListener);
        this.editor.getComponent().addMouseListener(editorListener);

        // Wire the key event snatcher later on the event thread
        if (keySnatcher != null)
            SwingUtilities.invokeLater(keySnatcher::wire);

        // Install custom cursor for selection
        MatrixCursorRegistry.register(this.cursorProvider);

        // Highlight the frame background to show that it can be contributed to
        if (changeBackground) {
            ((QInternalModelDocumentFrame) frame).setTemporaryBackgroundColor(UIManager
                    .getColor("FormulaTextEditor.Desktop.highlight")); //$NON-NLS-1$
        }

        // Return focus to the editor component
        this.editor.getComponent().requestFocusInWindow();
    }

    /**
     * Deactivates selection tracking. This must be called when the editor component clears focus, or the behavior will
     * be difficult to predict.
     */
    public void unregister() {
        ((ModelFrame) frame).setCurrentEditor(null);
        // The background is cleared whether or not register changed it.
        this.frame.removeListener(selectionListener);
        this.editor.getComponent().removeKeyListener(editorListener);
        this.editor.getComponent().removeMouseListener(editorListener);
        ((QInternalModelDocumentFrame) frame).setTemporaryBackgroundColor(null);

        // Unwire the key event snatcher later on the event thread
        if (keySnatcher != null)
            SwingUtilities.invokeLater(keySnatcher::unwire);

        // Uninstall custom cursor for selection
        MatrixCursorRegistry.unregister(this.cursorProvider);
    }

    /**
     * Resets the ability for the frame to contribute to the expression. This has no effect if the frame was not already
     * ready to contribute.
     */
    public void reset() {
        selectionListener.reset();
    }

    private class SelectionListener extends IActionContext.ListenerAdapter {
        /**
         * Set after every qualifying selection event, even a rejected one, so the next click or
         * printable key in the editor ends the contribution exactly once.
         */
        boolean needsReset = false;

        public SelectionListener() {
            // needsReset is false here, so construction never calls the editor.
            reset();
        }

        public void reset() {
            if (needsReset) {
                // These methods have a fairly complex contract and their own
                // behavior that is described in the editors that implement the
                // IEditor interface.
                editor.endContribution();
                editor.moveParentFrameToFront();
            }
            needsReset = false;
        }

        @Override
        public void contextChanged(IActionContext context, IActionContext.ContextChangeType type) {

            if (type == IActionContext.ContextChangeType.SELECTION_CHANGE) {

                QMatrixViewSelection selection = context.getInterface(QMatrixViewSelection.class);

                MatrixGridComponent<?> comp = (MatrixGridComponent<?>) context.getInterface(MatrixGridComponent.class);

                // && binds tighter: updateDuringDrag || (comp != null &&
                // !comp.isInDragSelection()).
                if (selection != null && (updateDuringDrag || comp != null && !comp.isInDragSelection())) {

                    QInternalProjectionRange spreadsheetSelection =
                            (QInternalProjectionRange) selection.getSelectedProjectionRange();

                    if (editor.hasValidSelection() && selectionIsValid(spreadsheetSelection)) {
                        editor.processSelection(spreadsheetSelection, (QInternalMatrix) matrix, frame);
                    }

                    // Set even when the editor or selection check fails.
                    needsReset = true;

                }
            }
        }
    }

    /**
     * Returns true if the selection is valid for the selection type that the editor supports. Non-empty RANGE
     * selections are always valid. CELL selections are valid if the selection is of type
     * {@code QProjectionCellRange} and contains a single cell.
     */
    private boolean selectionIsValid(QInternalProjectionRange spreadsheetSelection) {
        // Empty selections are never valid. CELL needs a QProjectionCellRange holding exactly one
        // cell.
        return !spreadsheetSelection.isEmptySelection()
                && ((selectionType == SelectionType.RANGE) || (spreadsheetSelection instanceof QProjectionCellRange
                        && ((QProjectionCellRange) spreadsheetSelection).isSingleCell()));
    }

    protected class TextEditorListener extends MouseAdapter implements KeyListener {

        @Override
        public void mousePressed(MouseEvent e) {
            // Clicking in the editor ends the current contribution, so the next selection starts a
            // new one.
            selectionListener.reset();
        }

        @Override
        public void keyPressed(KeyEvent e) {

            // Only printable keys end the contribution. Arrow keys (undefined key char), Enter,
            // Tab and Backspace leave it open.
            if (shouldGrabKeyEvent(e)) {

                selectionListener.reset();

            }
        }

        @Override
        public void keyTyped(KeyEvent e) {
            // do nothing
        }

        @Override
        public void keyReleased(KeyEvent e) {
            // do nothing
        }

        /**
         * Called to determine if the given event should reset the selection contribution
         */
        private boolean shouldGrabKeyEvent(KeyEvent e) {
            final char c = e.getKeyChar();
            return !KeyboardUtilities.isModifier(e) && !Character.isISOControl(c)
                    && (Character.getType(c) != Character.UNASSIGNED);
        }
    }

    /**
     * Cursor provider for formula editor cell/range pointing while selection editor is active.
     *
     */
    public class SelectionCursorProvider implements IMatrixCursorProvider {

        @Override
        public int getPriority() {
            // Priority 200, lower than the 1000 of HTMLMouseHandler's hotspot provider.
            return 200;
        }

        @Override
        public boolean isActive(QBodyOrHeaderComponent component, Point p) {
            // Active if the cursor source belongs to the same model as the tracked frame.
            return component.getModel() == frame.getModel() && component.hasFullProjection();
        }

        @Override
        public Cursor getCursor(QBodyOrHeaderComponent component, Point p) {
            // May be null, as IEditor.getHoverCursor allows.
            return editor.getHoverCursor();
        }
    }

}
