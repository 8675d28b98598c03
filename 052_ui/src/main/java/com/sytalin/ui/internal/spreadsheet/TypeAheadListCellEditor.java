/*
 * Edits and paints spreadsheet cells and axis nodes whose input is limited to a list of allowed
 * values. Each paint and edit call first reloads the list constraint from the context; anything
 * without one falls back to the default painting and gets no editor. getEditorComponent picks the
 * entry point: a left press on the drop-down icon opens a ListPopup, while a qualifying key press
 * or double click starts an inline TypeAheadComponent. Both paths finish by applying the chosen
 * value through the edit context's performOperation and then calling didEndEdit. The two nested
 * subclasses supply the constraint, contents, operation name and cell for table cells and for axis
 * nodes.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.core.api.QFormat;
import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.api.grid.format.QSingleCellFormat;
import com.sytalin.core.iapi.view.spreadsheet.FormatUtilities;
import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.constraint.QInputCellConstraint;
import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.sytalin.engine.api.constraint.QListConstraint;
import com.sytalin.engine.iapi.QInternalCell;
import com.sytalin.engine.iapi.QInternalValueFactory;
import com.sytalin.render.api.grid.QCellContext;
import com.sytalin.render.api.grid.QNodeContext;
import com.sytalin.render.api.grid.QRenderContext;
import com.sytalin.render.api.grid.QTableCellContext;
import com.sytalin.render.internal.InputCellPreferences;
import com.sytalin.render.internal.NoteCellPreferences;
import com.sytalin.render.internal.general.NumberFormatRenderer;
import com.sytalin.render.internal.general.TextRenderer;
import com.sytalin.ui.api.grid.render.ICellEditor;
import com.sytalin.ui.api.grid.render.QEditContext;
import com.sytalin.ui.internal.general.Images;
import com.sytalin.ui.internal.grid.AbstractCellComponent;
import com.sytalin.ui.internal.grid.MatrixGridComponent;
import com.dornelix.general.core.api.Direction;
import com.dornelix.general.core.api.actionable.IHasNotes;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.numberformat.LocaleResolver;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.IEditor;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.swing.XSwingUtilities;
import com.dornelix.general.ui.iapi.KeyboardUtilities;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.actions.ValueAction;
import com.dornelix.general.ui.iapi.preferences.LookupPreferences;
import com.dornelix.general.ui.iapi.swing.SubxSwingUtilities;
import com.dornelix.general.ui.iapi.widgets.AbstractDefaultListCellRenderer;
import com.dornelix.general.ui.iapi.widgets.ListPopup;
import com.dornelix.render.iapi.RenderUtilities;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Base type for cell editors using drop down inputs.
 */
public abstract class TypeAheadListCellEditor<C extends QCellContext> implements ICellEditor<C>, TypeAheadComponent.SelectionHandler, IEditor {

    /**
     * Placeholder entry that getValues returns when the constraint yields no values; the popup
     * renderer compares entries with it and draws the localized "no matches" text instead.
     */
    static final String NO_MATCHES_MARKER = null;
    /**
     * Drop-down icon drawn at the right edge of the cell; its width also sets the clickable strip
     * that opens the popup.
     */
    protected Icon comboBoxIcon = Images.cDownIcon;
    /**
     * Inline editor of the edit in progress, or null when none is active; stopEditing and
     * cancelEditing act only while both this and target are set.
     */
    protected TypeAheadComponent currentEditingComp;
    /**
     * Edit context of the current edit, set only when an edit or popup actually starts;
     * stopEditing, cancelEditing and the popup listener use it to write the value back and end the
     * edit.
     */
    protected QEditContext target;

    /*
     * The component hosting the edited cell.
     */
    protected AbstractCellComponent<Object> parent;

    /**
     * Undo name passed to performOperation when the inline editor commits; refreshed on every
     * getEditorComponent call.
     */
    protected String operationName;
    /**
     * Reloaded from the context by getEditorComponent and by both paint methods, so it always
     * belongs to the last cell that was handled.
     */
    protected QInputCellConstraint constraint;
    protected ListPopup<String> popup;
    /**
     * Identity of the edited cell (a RowColumn or an axis node) kept from toggleListPopup until
     * setValueFromPopup; it also selects the undo name there.
     */
    protected Object contents;
    /**
     * Number format used to turn numeric list values into display strings, so the strings shown in
     * a list and the selection read back from it are formatted the same way.
     */
    protected INumberFormat.Single numberFormat;

    protected TypeAheadListCellEditor() { }

    /**
     * {@inheritDoc}
     */
    @Override
    public IEditor getEditorComponent(InputEvent event, C cellContext, QEditContext context) {
        // Set only on the branches that start an edit; every other path returns null without
        // reading it.
        QFormat.Single format = null;
        Object contents = this.getContents(cellContext);
        // The constraint, operation name and parent are stored before any check, so they are
        // refreshed even when no editor is returned.
        this.constraint = getValueConstraint(cellContext);
        this.operationName = getOperationName(cellContext);
        this.parent = ObjectUtilities.cast(context.getComponent());

        if (this.constraint instanceof QListConstraint) {
            // The target bounds are narrowed to the icon strip at the right edge; for bounds at
            // x=100 with width 80 and a 16-pixel icon, the strip covers x 176 to 192.
            Rectangle rect = context.getTargetBounds();
            rect.x = rect.x + rect.width - this.comboBoxIcon.getIconWidth();
            rect.width = this.comboBoxIcon.getIconWidth();

            if (event instanceof MouseEvent) {
                MouseEvent e = (MouseEvent) event;
                boolean handle = e.getID() == MouseEvent.MOUSE_PRESSED
                    && e.getButton() == MouseEvent.BUTTON1;

                // A left press inside the icon strip opens or closes the popup instead of an
                // inline editor; the event is consumed and null is returned, so no editor
                // component is installed.
                if (handle && rect.contains(e.getPoint())) {
                    this.target = context;
                    format = cellContext.getFormat();

                    // set up the popup;
                    e.consume();
                    toggleListPopup(contents, format);
                    return null;
                }
            }

            // Any other qualifying event (no event, a double click outside the strip, or a typed
            // key) starts the inline type-ahead editor.
            if (isEditableEvent(event, rect)) {
                format = cellContext.getFormat();
                this.target = context;

                if (this.constraint instanceof QListConstraint) {
                    return setupEditor(cellContext, event, format, context,
                        (QListConstraint) this.constraint);

                }
            }
        }
        return null;
    }

    /**
     * Return the contents of the supplied context
     * @param cellContext the supplied cell context
     * @return the contents
     */
    protected abstract Object getContents(C cellContext);

    protected abstract QCell getCell();

    private boolean isUseContainsCompletion() {
        return LookupPreferences.getLookupMatchingAlgorithm()
            == LookupPreferences.MatchingAlgorithm.CONTAINS;
    }

    /**
     * Filters popup items against the typed text without regard to case; empty or null text
     * matches everything. With the CONTAINS preference "ap" matches "Grape", while prefix matching
     * would reject it and accept "Apple".
     */
    protected boolean match(String editorText, String item) {
        if (editorText == null || editorText.length() == 0) { return true; }
        final String lEditorText = editorText.toLowerCase();
        final String lText = item.toLowerCase();
        if (isUseContainsCompletion()) {
            return lText.contains(lEditorText);
        } else {
            return lText.startsWith(lEditorText);
        }
    }

    /**
     * Builds the inline editor: it picks the number format, turns the constraint's values into
     * display strings, and wires a ValueAction whose getter reads the cell text, whose setter
     * commits through setValueFromEditor and whose option source is that fixed string list.
     */
    protected IEditor setupEditor(C cellContext, InputEvent event, QFormat.Single format, QEditContext context, QListConstraint listContraint) {

        // A cell format that carries its own number format is preferred; otherwise the default
        // format for the system locale is used, so numeric options always get some formatting.
        if (format instanceof QSingleCellFormat) {
            this.numberFormat = ((QSingleCellFormat) format).getNumberFormat();
        } else {
            this.numberFormat = XStandardNumberFormat.cFactory
                .getDefaultFormat(LocaleResolver.unassessedSystemDefault());
        }
        List<String> stringConstraintList = new ArrayList<>();
        // The options are computed once, when the editor is created; later changes to the
        // constraint don't reach this editor.
        for (QValue qlc : ((QListConstraint) constraint).getListValues(getCell())) {
            if (qlc.isNumber()) {
                stringConstraintList.add(FormatUtilities.format(this.numberFormat, qlc, true));
            } else {
                stringConstraintList.add(qlc.getStringRepresentation());
            }
        }
        ValueAction<String> action = new ValueAction<>(cellContext::getStringValue, (Consumer<String>) this::setValueFromEditor, () -> stringConstraintList);
        this.currentEditingComp = new TypeAheadComponent(action, (editorText, item) -> match(editorText, item), this, this);
        this.currentEditingComp.setBorder(UIUtilities.NO_BORDER);
        this.currentEditingComp.setFont(FontUtilities.getFont(format));

        String value = null;
        // A typed key seeds the editor with its character and is consumed so it is not applied a
        // second time; other starts show the cell's current text.
        if (event instanceof KeyEvent) {
            value = "" + ((KeyEvent) event).getKeyChar(); //$NON-NLS-1$
            event.consume();
        } else {
            value = cellContext.getStringValue();
        }
        this.currentEditingComp.edit(value);
        return this.currentEditingComp;
    }

    /**
     * The passed value is ignored, because stopEditing reads the final text from the editing
     * component itself.
     */
    public void setValueFromEditor(String value) {
        stopEditing();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stopEditing() {
        // Does nothing unless an edit is in progress; a second call after the edit ends finds both
        // fields cleared.
        if (this.currentEditingComp != null && this.target != null) {
            final QEditContext context = this.target;
            String text = this.currentEditingComp.getValue();
            try {
                if (text != null) {
                    // keep the text as a plain string value unless the list converts to numbers
                    final Object value;
                    // For a list that does not convert to numbers, text is stored as an explicit
                    // string value so it is not parsed. Text that starts with an apostrophe, or
                    // any text when the list converts to numbers, is passed on as plain text for
                    // the edit context to interpret.
                    if (this.constraint instanceof QListConstraint
                        && !((QListConstraint) this.constraint).isConvertToNumbers()
                        && text.startsWith("'") == false) { //$NON-NLS-1$
                        value = QValue.cFactory.createStringValue(text);
                    } else {
                        value = text;
                    }

                    // apply the value through a named operation
                    context.performOperation(
                        this.operationName,
                        (IOperation) ((VoidOperation) () -> context.setCurrentEditingValue(value)));
                }
            } finally {
                // Cleanup runs even if text is null or the operation throws. target is cleared
                // before didEndEdit, so a call back into stopEditing or cancelEditing from
                // didEndEdit finds no target and does nothing.
                this.target = null;
                context.didEndEdit(true);
                this.currentEditingComp = null;
            }

        }
    }

    /**
     * A null event (editing started programmatically) always qualifies. A mouse event qualifies
     * only as a left double press outside the icon strip, which is handled by the popup instead. A
     * key qualifies if it is not '=', so formula entry goes elsewhere, and KeyboardUtilities
     * approves it.
     */
    protected boolean isEditableEvent(AWTEvent event, Rectangle rect) {
        if (event == null) { return true; }

        if (event instanceof MouseEvent) {
            MouseEvent e = (MouseEvent) event;
            return e.getID() == MouseEvent.MOUSE_PRESSED
                && e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2
                && !rect.contains(e.getPoint());
        } else if (event instanceof KeyEvent) {
            return (((KeyEvent) event).getKeyChar() != '=')
                && KeyboardUtilities.shouldBeginEdit((KeyEvent) event);
        } else {
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cancelEditing() {
        // The edit context is told the edit was cancelled only when an edit was actually active;
        // the fields are cleared in every case.
        if (this.currentEditingComp != null && this.target != null) {
            this.target.didEndEdit(false);
        }
        this.currentEditingComp = null;
        this.target = null;
    }

    /**
     * Return the operation name
     * @param cellContext
     * @return the name
     */
    protected abstract String getOperationName(C cellContext);

    /**
     * Return the value constraint
     * @param cellContext
     * @return the constraint
     */
    protected abstract QInputCellConstraint getValueConstraint(C cellContext);

    /**
     * {@inheritDoc}
     */
    @Override
    public void paintBackground(Graphics graphics, Rectangle rect, C cellContext,
        QRenderContext<C> context) {
        // Only list-constrained cells are painted here; all others go to the render context's
        // default background.
        boolean painted = false;
        this.constraint = getValueConstraint(cellContext);
        if (this.constraint instanceof QListConstraint) {

            // Later checks override earlier ones: the format background, then the note color when
            // notes are shown and the note preference uses a background, then the input-cell color
            // for non-calculated table cells. Highlighting takes precedence over selection when
            // adjusting the final paint.
            SubxPaint color = cellContext.getFormat().getBackgroundColor();

            if (cellContext.getProjection().isShowingNotes()
                && cellContext.getProperty(XAnonymousProperty.cFactory.getAnalog(IHasNotes.note))
                    != null
                && NoteCellPreferences.getPreferences().isUseBackground()) {
                color = NoteCellPreferences.getPreferences().getColor();
            }

            if (cellContext instanceof QTableCellContext
                && !((QTableCellContext) cellContext).isCellCalculated()
                && ((QTableCellContext) cellContext).getProjection().isShowingInputCells()
                && InputCellPreferences.getPreferences().isUseBackgroundColor()) {
                color = InputCellPreferences.getPreferences().getBackgroundColor();
            }

            if (cellContext.isHighlit()) {
                color = ColorUtilities.highlitPaint(color);
            } else if (cellContext.isSelected()) {
                color = ColorUtilities.selectedPaint(color);
            }

            color.fill((Graphics2D) graphics, new SubxRectangle(rect.x, rect.y, rect.width, rect.height));
            painted = true;
        }

        if (!painted) {
            context.paintBackground(graphics, rect, cellContext);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void paintContents(Graphics graphics, Rectangle rect, C cellContext,
        QRenderContext<C> context) {
        boolean painted = false;
        // Reloads the constraint, just as paintBackground does, because the same editor instance
        // paints many cells.
        this.constraint = getValueConstraint(cellContext);
        if (this.constraint instanceof QListConstraint) {
            renderContents(graphics, cellContext, (QListConstraint) this.constraint, rect, context);

            // Show up flag for attached notes
            NoteCellPreferences prefs = NoteCellPreferences.getPreferences();
            // The note flag is drawn only when the note preference does not use a background; in
            // the other case paintBackground has already shown the note through the fill color.
            if (cellContext.getProjection().isShowingNotes()
                && cellContext.getProperty(XAnonymousProperty.cFactory.getAnalog(IHasNotes.note))
                    != null
                && prefs.isUseBackground() == false) {
                RenderUtilities.renderFlag(graphics, rect, prefs.getColor(), prefs.getLocation(),
                    context.getScale());
            }
            painted = true;
        }

        if (!painted) {
            context.paintContents(graphics, rect, cellContext);
        }
    }

    /**
     * Render the cell contents
     * @param graphics
     * @param cellContext
     * @param constraint
     * @param rect
     * @param context
     */
    protected abstract void renderContents(Graphics graphics, C cellContext,
        QListConstraint constraint, Rectangle rect, QRenderContext<C> context);

    /**
     * Opens the popup, or closes it if it is already showing. contents and numberFormat are stored
     * first, because setValueFromPopup needs them after the popup is dismissed. Requires target to
     * be set, which getEditorComponent does just before calling this.
     */
    protected void toggleListPopup(Object contents, QFormat.Single format) {
        this.contents = contents;
        if (format instanceof QSingleCellFormat) {
            this.numberFormat = ((QSingleCellFormat) format).getNumberFormat();
        } else {
            this.numberFormat = XStandardNumberFormat.cFactory
                .getDefaultFormat(LocaleResolver.unassessedSystemDefault());
        }
        // A second click on the icon while the list is visible hides it and drops the reference,
        // so the next click builds a fresh popup.
        if (this.popup != null && this.popup.isVisible()) {

            this.popup.hidePopup(true);
            this.popup = null;
        } else {
            Rectangle cellRect = this.target.getTargetBounds();
            // The popup options come from getValues each time the action is asked, so they reflect
            // the constraint current at that moment.
            AbstractInspectorAction<String> listAction = new AbstractInspectorAction<String>() {
                @Override
                public Collection<String> getCurrentOptions() {
                    return TypeAheadListCellEditor.this.getValues();
                }

                @Override
                protected void performAction(ActionEvent e) { }
            };
            ListPopup.PopupStatusListener popupListener = new ListPopup.PopupStatusListener() {
                @Override
                public void popupHidden(boolean canceled) {
                    // A confirmed selection that is blank or whitespace-only is treated as no
                    // selection, and a cancel passes null; in either case setValueFromPopup writes
                    // nothing. didEndEdit runs in the finally block, so the edit always ends.
                    try {
                        if (!canceled) {
                            String value = TypeAheadListCellEditor.this.popup != null
                                ? TypeAheadListCellEditor.this.popup.getValue() : null;
                            if (value != null && value.trim().length() == 0) { value = null; }
                            setValueFromPopup(value);
                        } else {
                            setValueFromPopup(null);
                        }
                    } finally {
                        TypeAheadListCellEditor.this.target.didEndEdit(canceled);
                    }
                }
            };

            @SuppressWarnings("unchecked")
            AbstractCellComponent<?> comp = (AbstractCellComponent<?>) this.target.getComponent();
            // Anchors the popup at the cell's bottom-left corner, converted into the spreadsheet's
            // coordinates, so the list opens directly below the cell.
            Point location = SubxSwingUtilities.convertPoint(comp, cellRect.x,
                cellRect.y + cellRect.height, comp.getSpreadsheet());
            this.popup = new ListPopup<>(comp.getSpreadsheet(), listAction, popupListener);

            this.popup.setListCellRenderer(new AbstractDefaultListCellRenderer<String>() {
                @Override
                public Component getListCellRendererComponent(JList<? extends String> list,
                    String value, int index, boolean isSelected, boolean cellHasFocus) {
                    JLabel comp = (JLabel) super.getListCellRendererComponent(list, value, index,
                        isSelected, cellHasFocus);
                    // Objects.equals is used because the marker is null; a plain equals call on it
                    // would not work.
                    if (Objects.equals(NO_MATCHES_MARKER, value)) {
                        comp.setText(Messages.getString("TypeAheadListCellEditor.NoMatches"));
                        comp.setFont(comp.getFont().deriveFont(Font.ITALIC));
                        comp.setForeground(UIManager.getColor("textInactiveText"));
                    }
                    return comp;
                }
            });
            // The list is at least as wide as the cell.
            this.popup.setMinimumWidth(this.target.getTargetBounds().width);
            // The current editing value is set as the popup's value, so the list opens with the
            // cell's existing entry selected.
            String inputString = this.target.getCurrentEditingValue().toString();
            // set the reported value to the already selected item in the list
            this.popup.setValue(inputString);

            // show the popup later on the event queue
            SwingUtilities.invokeLater(() -> {
                // Showing the popup is deferred until after the current mouse event is handled.
                // The null check skips it if the popup was closed or replaced in the meantime.
                if (this.popup != null) {
                    this.popup.showPopup(location.x, location.y);
                }
            });
        }
    }

    protected MatrixGridComponent<?> getSpreadsheet() {
        return this.parent != null ? this.parent.getSpreadsheet() : null;
    }

    @Override
    public void moveSelection(Direction direction) {
        // The move is queued on the event thread against the parent, and it is skipped when there
        // is no parent or spreadsheet.
        XSwingUtilities.invokeLater(this.parent, () -> {
            if (getSpreadsheet() != null) {
                getSpreadsheet().getSelectionHandler().moveSelectionByOne(direction, false);
            }
        });
    }

    /**
     * Clears the popup reference first, so a later toggle builds a new popup. Writes only when
     * both a value and stored contents exist, and clears contents afterwards in every case.
     */
    protected void setValueFromPopup(String value) {
        this.popup = null;
        if (value != null && this.contents != null) {
            Optional<QValue> qvalue = Optional.empty();
            // For lists that convert to numbers, the chosen string is mapped back to the first
            // numeric list value whose formatted text equals it. With a format of two decimals,
            // choosing "3.50" yields the numeric value 3.5. With no match, or for other lists, a
            // string value is stored.
            if (((QListConstraint) this.constraint).isConvertToNumbers()) {
                qvalue = ((QListConstraint) this.constraint).getListValues(getCell()).stream()
                    .filter(qlc -> qlc.isNumber()
                        && value.equals(this.numberFormat.format(qlc)))
                    .findFirst();
            }
            final String undo;
            // The undo name depends on the kind of contents: a RowColumn means a table cell,
            // anything else an axis node. The same message keys are used by the subclasses'
            // getOperationName.
            if (this.contents instanceof RowColumn) {
                undo = Messages.getString("ListConstraintCellEditor1"); //$NON-NLS-1$
            } else {
                undo = Messages.getString("ListConstraintCellEditor0"); //$NON-NLS-1$
            }
            final QValue finalValue = qvalue.orElse(QInternalValueFactory.cInstance.createStringValue(value));
            this.target.performOperation(undo, (IOperation) ((VoidOperation) () -> this.target.setCurrentEditingValue(finalValue)));
        }
        this.contents = null;
    }

    /**
     * Formats the options with numberFormat, so it must run after toggleListPopup has set that
     * format. An empty or non-list constraint yields a one-item list holding NO_MATCHES_MARKER, so
     * the popup shows "no matches" rather than opening empty.
     */
    protected Collection<String> getValues() {
        Collection<String> values = new ArrayList<>();
        if (this.constraint instanceof QListConstraint) {
            ((QListConstraint) this.constraint).getListValues(getCell()).stream().forEach(c -> {
                if (c.isNumber()) {
                    values.add(this.numberFormat.format(c));
                } else {
                    values.add(c.getStringRepresentation());
                }
            });
        }
        if (values.isEmpty()) { return Arrays.asList(NO_MATCHES_MARKER); }
        return values;
    }

    protected static QInputCellConstraint getInputValueConstraint(QNodeContext cellContext) {
        return cellContext.getValueConstraint();
    }

    /**
     * Editor for table cells: the constraint is taken from the cell's constraint list, and
     * contents are the cell's row and column.
     */
    public static class LCCellEditor extends TypeAheadListCellEditor<QTableCellContext> {

        QCell cell;

        @Override
        public IEditor getEditorComponent(InputEvent event, QTableCellContext cellContext,
            QEditContext context) {
            // The cell is cached before the base method runs, because setupEditor and getValues
            // call getCell to evaluate the list values. It stays cached until the next edit
            // begins.
            this.cell = cellContext.getCell();
            return super.getEditorComponent(event, cellContext, context);
        }

        @Override
        protected String getOperationName(QTableCellContext cellContext) {
            return Messages.getString("ListConstraintCellEditor1");
        }

        @Override
        protected QListConstraint getValueConstraint(QTableCellContext cellContext) {
            // Picks the list constraint out of the cell's constraint collection.
            return QInputCellConstraintList.Util
                .getConstraint(cellContext.getValueConstraints(), QListConstraint.class);
        }

        @Override
        protected Object getContents(QTableCellContext cellContext) {
            return new RowColumn(cellContext.getRow(), cellContext.getColumn());
        }

        @Override
        protected QCell getCell() {
            return this.cell;
        }

        @Override
        public ICellEditor<QTableCellContext> copy() {
            // Returns a fresh instance with no cached cell or edit state.
            return new LCCellEditor();
        }

        @Override
        protected void renderContents(Graphics graphics, QTableCellContext cellContext,
            QListConstraint constraint, Rectangle rect, QRenderContext<QTableCellContext> context) {
            QInternalCell cell = (QInternalCell) cellContext.getValue();

            // Text area is inset two pixels on each side. For a 100-by-20 cell at x=0 with a
            // 16-by-16 icon, the icon is drawn at x=84, y=2, and the text area narrows to x=2 with
            // width 80.
            Rectangle textRect = new Rectangle(rect.x + 2, rect.y, rect.width - 4, rect.height);
            QSingleCellFormat format = cellContext.getFormat();

            // The icon and input flag appear only on cells whose value can be set; the flag is
            // drawn only when input cells are marked by icon rather than by background color.
            if (cell != null && cell.canSetValue()) {
                if (cellContext.getProjection().isShowingInputCells()
                    && !InputCellPreferences.getPreferences().isUseBackgroundColor()) {
                    RenderUtilities.renderFlag(graphics, rect,
                        InputCellPreferences.getPreferences().getIconColor(),
                        InputCellPreferences.getPreferences().getLocation(), context.getScale());
                }

                int iconWidth = this.comboBoxIcon.getIconWidth();
                int iconHeight = this.comboBoxIcon.getIconHeight();
                this.comboBoxIcon.paintIcon(
                    this.parent, graphics,
                    rect.x + rect.width - iconWidth,
                    rect.y + Math.max((rect.height - iconHeight) / 2, 0));
                textRect.width -= iconWidth;
            }

            if (cell != null && cell.isNumber()) {
                // Numbers get the selected-foreground color only when the cell is selected but not
                // focused, and are drawn through the cell's number format. Other values render the
                // cell's string with the format's alignment and wrapping.
                graphics
                    .setColor(
                        FormatUtilities
                            .getForegroundColor(format,
                                (!cellContext.isFocused() && cellContext.isSelected()),
                                cellContext.isHighlit(), false));
                graphics.setFont(FontUtilities.getFont(format));

                INumberFormat numberFormat = null;
                numberFormat = format.getNumberFormat();
                NumberFormatRenderer.renderNumberValue(graphics, textRect, numberFormat, cell,
                    format, false);
            } else {
                String value = cellContext.getStringValue();

                graphics.setColor(FormatUtilities.getForegroundColor(format,
                    cellContext.isSelected(), cellContext.isHighlit(), false));
                TextRenderer.renderText(graphics, value, format, textRect,
                    cellContext.getAutomaticAlignment(), cellContext.getWrapStyle());
            }
        }

    }

    /**
     * Editor for axis nodes: the constraint comes from the node context, contents are the axis
     * node, and getCell is null, so list values are evaluated without a cell.
     */
    public static class LCNodeEditor extends TypeAheadListCellEditor<QNodeContext> {
        @Override
        protected String getOperationName(QNodeContext cellContext) {
            return Messages.getString("ListConstraintCellEditor0");
        }

        @Override
        protected QInputCellConstraint getValueConstraint(QNodeContext cellContext) {
            return getInputValueConstraint(cellContext);
        }

        @Override
        protected Object getContents(QNodeContext cellContext) {
            return cellContext.getAxisNode();
        }

        @Override
        protected QCell getCell() {
            return null;
        }

        @Override
        public ICellEditor<QNodeContext> copy() {
            return new LCNodeEditor();
        }

        @Override
        protected void renderContents(Graphics graphics, QNodeContext cellContext,
            QListConstraint constraint, Rectangle rect,
            QRenderContext<QNodeContext> context) {
            Rectangle textRect = new Rectangle(rect.x + 2, rect.y, rect.width - 4, rect.height);
            QAxisNode<?> stack = cellContext.getAxisNode();

            // Nothing is drawn when the context has no axis node. Otherwise the icon is always
            // drawn, without the editability check used for table cells, and the text width
            // shrinks by the icon width.
            if (stack != null) {
                QFormat.Single format = cellContext.getFormat();
                {
                    int iconWidth = this.comboBoxIcon.getIconWidth();
                    int iconHeight = this.comboBoxIcon.getIconHeight();
                    this.comboBoxIcon.paintIcon(
                        this.parent, graphics,
                        rect.x + rect.width - iconWidth,
                        rect.y + Math.max((rect.height - iconHeight) / 2, 0));
                    textRect.width -= iconWidth;
                }
                graphics.setColor(FormatUtilities.getForegroundColor(format,
                    cellContext.isSelected(), cellContext.isHighlit(), false));
                TextRenderer.renderText(graphics, cellContext.getStringValue(), format, textRect,
                    cellContext.getAutomaticAlignment(), cellContext.getWrapStyle());
            }
        }

    }
}
