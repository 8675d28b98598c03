package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.core.api.grid.QHasFormulaFormats;
import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.api.grid.range.QProjectionRange;
import com.sytalin.core.iapi.general.TextInsertion;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjectionCellRange;
import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QFormula;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.formula.IFunction;
import com.sytalin.engine.iapi.QInternalCell;
import com.sytalin.engine.iapi.QInternalFormula;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.ui.api.grid.QMatrixViewSelection;
import com.sytalin.ui.internal.actions.EditMoveDownAction;
import com.sytalin.ui.internal.actions.EditMoveUpAction;
import com.sytalin.ui.internal.clipboard.ClipboardFormulaTable;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.print.PrintFormulaTable;
import com.dornelix.general.core.api.collection.SubxIterator;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.change.AfterChange;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.async.AbstractVoidAsyncTask;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.selection.IHasSelection;
import com.dornelix.general.ui.api.selection.ISelection;
import com.dornelix.general.ui.api.widgets.IContextConfigurable;
import com.dornelix.general.ui.iapi.KeyboardUtilities;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.VariableHeightList;
import com.dornelix.general.ui.iapi.actions.AbstractSwingContextAction;
import com.dornelix.general.ui.iapi.actions.ActionRegistry;
import com.dornelix.general.ui.iapi.config.MenuConfiguration;
import com.dornelix.general.ui.iapi.config.MenuManager;
import com.dornelix.general.ui.iapi.editors.TextEditor;
import com.dornelix.general.ui.iapi.help.ContextMenuFactory;
import com.dornelix.general.ui.iapi.selection.ContextSource;
import com.dornelix.general.ui.iapi.swing.SubxScrollableToolTip;
import com.dornelix.general.ui.iapi.swing.SubxSwingUtilities;
import com.dornelix.general.ui.iapi.swing.SubxToolTipManager;
import com.dornelix.general.ui.iapi.widgets.InspectorToolBarButton;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Table listing the formulas of a matrix. It manages selection of formulas,
 * movement of formulas, and allows the user to delete formulas. <br>
 * 
 */
public class FormulaTable extends VariableHeightList implements ContextSource {

    /**
     * Used only to log a toolbar "offset" setting that is not a valid integer.
     */
    private static final Logger sLogger = Logger
            .getLogger(FormulaTable.class.getName());

    /**
     * Reference to the parent panel
     */
    private MFVFormulaPanel parentPanel;

    /**
     * The matrix whose formulas are displayed (set when wiring to the view)
     */
    protected QInternalMatrix table;

    /**
     * Our internal model class
     */
    AbstractTableModel model;

    /**
     * The view this table is wired to
     */
    private QHasFormulaFormats view;

    /**
     * Holds a reference to the current editor component. This is the Component
     * where the actual user editing takes place.
     */
    private FormulaCellReference formulaCellReference;

    /**
     * Default font size
     */
    private int fontSize;

    /**
     * Identifier we use for the Add Formula Action
     */
    public static final String cAddFormulaAction = "Add QInternalFormula"; //$NON-NLS-1$

    /**
     * Identifier we use for the Add Formula Before Action
     */
    public static final String cAddFormulaBeforeAction = "Add QInternalFormula Before"; //$NON-NLS-1$

    /**
     * Identifier we use for the Begin Edit Action
     */
    public static final String cBeginEditingAction = "Begin Editing"; //$NON-NLS-1$

    /**
     * Identifier we use for the Select Backward Action
     */
    public static final String cSelectBackward = "SelectBack"; //$NON-NLS-1$

    /**
     * Identifier we use for the Select Forward Action
     */
    public static final String cSelectForward = "SelectForward"; //$NON-NLS-1$

    /**
     * Identifier we use for the Delete Selection Action
     */
    public static final String cDeleteSelection = "DeleteSelection"; //$NON-NLS-1$

    /**
     * Identifier we use for the MoveSelectionHome Action
     */
    public static final String cMoveSelectionHome = "MoveSelectionHome"; //$NON-NLS-1$

    /**
     * Identifier we use for the MoveSelectionEnd Action
     */
    public static final String cMoveSelectionEnd = "MoveSelectionEnd"; //$NON-NLS-1$

    /**
     * Identifier we use for the ExtendSelectionHome Action
     */
    public static final String cExtendSelectionHome = "ExtendSelectionHome"; //$NON-NLS-1$

    /**
     * Identifier we use for the ExtendSelectionEnd Action
     */
    public static final String cExtendSelectionEnd = "ExtendSelectionEnd"; //$NON-NLS-1$

    /**
     * The current selection, as published by this component
     */
    protected ActionableFormulaTableSelection formulaSelection;

    /**
     * True if the last selection change was made indirectly, i.e. to track a
     * selection that originated elsewhere.
     */
    private boolean indirectSelection;

    /**
     * The last formula selected because it calculates the cell selected
     * elsewhere.
     */
    protected QInternalFormula indirectSelectedCalculator;

    /**
     * Constructor
     * 
     * @param parentView
     *            the parent panel that this table should control.
     */
    public FormulaTable(MFVFormulaPanel parentView) {
        // Starts as a direct selection with no tracked calculator until the spreadsheet selection
        // listener fires.
        indirectSelection = false;

        indirectSelectedCalculator = null;

        parentPanel = parentView;
        fontSize = 12;

        // The table is a single-column list, so it has no header.
        setTableHeader(null);

        setDefaultRenderer();
        // The renderer and editor are keyed on QInternalFormula, which matches the column class
        // both models report.
        setDefaultEditor(QInternalFormula.class, new FormulaCell.Editor(this));

        // This table is its own list selection listener.
        getSelectionModel().addListSelectionListener(this);

        addInputMap();

        invalidate();

        // A selection object exists before the context menu is set up, so getFormulaSelection
        // never returns null.
        formulaSelection = new ActionableFormulaTableSelection(this);

        ContextMenuFactory.setupContextMenu(this, getParentView(), this);

        // JTable is told not to stop editing when focus leaves; willRelinquishFocus holds the
        // focus rules for the editor.
        putClientProperty("terminateEditOnFocusLost", Boolean.FALSE); //$NON-NLS-1$

        // Right button press: keep an existing selection, otherwise start
        // editing and select the pressed item.
        addMouseListener(new MouseAdapter() {
            // With the right button on a selected cell, the same rows are cleared and re-applied
            // through changeSelection. This publishes them again as a direct selection. Toggling
            // rows that were just cleared reselects each one, so the set does not change.
            public void mousePressed(MouseEvent event) {
                if (event.getButton() == MouseEvent.BUTTON3) {
                    Point p = event.getPoint();

                    int row = rowAtPoint(p);

                    int col = columnAtPoint(p);

                    if (isCellSelected(row, col)) {
                        int[] rows = getSelectedRows();

                        clearSelection();

                        for (int r : rows) {
                            changeSelection(r, 0, true, false);
                        }
                    } else {
                        // On an unselected cell, editing may start (editCellAt filters the event)
                        // and the pressed row becomes the only selection.
                        editCellAt(row, col, event);

                        changeSelection(row, col, false, false);
                    }
                }
            }
        });

        // Set the selection color
        setSelectionBackground(ColorUtilities.cSelectedColor);

        // No grid lines and no spacing, so each row's height is exactly the height computed for
        // its formula.
        setShowHorizontalLines(false);

        setIntercellSpacing(new Dimension(0, 0));

        // Focus traversal cycles within this table and its children, such as the cell editor.
        setFocusCycleRoot(true);
    }

    /**
     * Creates a PrintFormulaTable, a clone of this one which is suitable for
     * use when printing.
     * 
     * @return the created PrintFormulaTable
     */
    public PrintFormulaTable createPrintEquivalent() {
        // The copy registers its own listeners on the same view. The caller must pass it to
        // doneWithPrintEquivalent to remove them.
        PrintFormulaTable printFormulaTable = new PrintFormulaTable(parentPanel);

        printFormulaTable.wireToViewLayer(view);

        return printFormulaTable;
    }

    /**
     * Cleans up floating bits from the PrintFormulaTable that is no longer
     * needed.
     * 
     * @param printFormulaTable
     *            The print formula table
     */
    public void doneWithPrintEquivalent(PrintFormulaTable printFormulaTable) {
        printFormulaTable.unwireFromViewLayer();
    }

    /**
     * Creates a ClipboardFormulaTable, a clone of this one which is suitable
     * for use when copying data to the clipboard.
     * 
     * @return the created ClipboardFormulaTable
     */
    public ClipboardFormulaTable createClipboardEquivalent(
            boolean selectionOnly) {
        // This table is passed as the source, so the copy can use its selection when selectionOnly
        // is true. It must be released with doneWithClipboardEquivalent.
        ClipboardFormulaTable clipFormulaTable = new ClipboardFormulaTable(
                parentPanel, this, selectionOnly);

        clipFormulaTable.wireToViewLayer(view);

        return clipFormulaTable;
    }

    /**
     * Cleans up floating bits from the ClipboardFormulaTable that is no longer
     * needed.
     * 
     * @param clipFormulaTable
     *            The clipboard formula table
     */
    public void doneWithClipboardEquivalent(
            ClipboardFormulaTable clipFormulaTable) {
        clipFormulaTable.unwireFromViewLayer();
    }

    /**
     * Sets the default renderer for the JTable; subclasses may override.
     */
    protected void setDefaultRenderer() {
        setDefaultRenderer(QInternalFormula.class,
                new FormulaCell.Renderer(this));
    }

    /**
     * Retrieves the parent panel for this FormulaTable
     * 
     * @return the parent panel
     */
    /** Public here so the table's change listener can ask for it. */
    @Override
    public void setRowHeightsLater() {
        super.setRowHeightsLater();
    }

    public MFVFormulaPanel getParentView() {
        return parentPanel;
    }

    /**
     * True only while unwireFromViewLayer swaps in the empty model, so tableChanged skips
     * row-height work for that swap.
     */
    private transient boolean unwiring;

    /**
     * Unwires the FormulaTable from the view, removing listeners, removing
     * references, etc.
     */
    public void unwireFromViewLayer() {
        // Listeners are removed before table and view are cleared, because uninstallListeners
        // needs both references.
        unwiring = true;
        try {
            uninstallListeners();
            // The empty model keeps one column and no rows while unwired. The table changed event
            // it raises is ignored because of the unwiring flag.
            setModel(new NullTableModel());
            table = null;
            model = null;
            view = null;
        } finally {
            // Reset in finally, so a failure during unwiring cannot leave tableChanged suppressed.
            unwiring = false;
        }
        SubxToolTipManager.sharedInstance().unregisterComponent(this);
    }

    /**
     * Wires the FormulaTable to the backing qdoc.
     * 
     * @param qDoc
     *            the qDoc from which the data should come
     */
    public void wireToViewLayer(QHasFormulaFormats qDoc) {
        // Any earlier wiring is undone first, so wiring twice never registers the listeners twice.
        unwireFromViewLayer();
        view = qDoc;
        // The view's matrix must be a QInternalMatrix. It is stored before installListeners and
        // createModel, and both of them read it.
        table = (QInternalMatrix) view.getMatrix();
        installListeners();
        model = createModel();
        setModel(model);
        // Tooltips move from the Swing manager to the Subx manager, so only one manager handles
        // this component.
        ToolTipManager.sharedInstance().unregisterComponent(this);
        SubxToolTipManager.sharedInstance().registerComponent(this);
    }

    /**
     * Adds three listeners: view, spreadsheet selection and matrix. uninstallListeners must remove
     * the same three.
     */
    protected void installListeners() {
        view.addListener(viewListener);

        parentPanel.getParentView().getSpreadsheetComponent()
                .addListener(selectionListener);

        table.addListener(tableListener);
    }

    /**
     * Uninstalls all listeners previously installed by
     * {@link FormulaTable#installListeners()}; derived classes should also
     * override {@link FormulaTable#installListeners()} and
     * {@link FormulaTable#uninstallListeners} to uninstall any listeners that
     * they themselves have installed.
     */
    protected void uninstallListeners() {
        // The null checks let this run before the first wiring, when wireToViewLayer calls unwire
        // with nothing installed.
        if (table != null) {
            table.removeListener(tableListener);
        }

        if (view != null) {
            view.removeListener(viewListener);

            // Removed under the view check because installListeners adds it together with the view
            // listener.
            parentPanel.getParentView()
                    .getSpreadsheetComponent().removeListener(selectionListener);
        }
    }

    public void paint(Graphics g) {
        // Nothing is painted while unwired, since renderers expect a view.
        if (view != null) {
            super.paint(g);
        }
    }

    /**
     * Gets the current selection context.
     * 
     * @return the current context.
     */
    public ActionableFormulaTableSelection getFormulaSelection() {
        return formulaSelection;
    }

    /**
     * Creates the model for the JTable; subclasses may override.
     * 
     * @return the model
     */
    protected AbstractTableModel createModel() {
        // Called after the matrix field is set, so the model reads the currently wired matrix.
        return new FormulaListModel(table);
    }

    /**
     * Access to the QHasFormulaFormats represented by this FormulaTable.
     * 
     * @return the QHasFormulaFormats to which this FormulaTable is wired.
     */
    public QHasFormulaFormats getView() {
        return view;
    }

    /**
     * Returns the default font size
     */
    public int getFontSize() {
        return fontSize;
    }

    /**
     * Sets the default font size
     * 
     * @param size
     *            the default font size
     */
    public void setFontSize(int size) {
        fontSize = size;
    }

    /**
     * Retrieves the QInternalMatrix from which we are currently displaying
     * 
     * @return the displayed QInternalMatrix
     */
    public QInternalMatrix getMatrix() {
        return table;
    }

    private void addInputMap() {
        // The new map is chained to the existing one, so default JTable actions remain reachable
        // for names not defined here.
        ActionMap amap = new ActionMap();
        amap.setParent(getActionMap());
        setActionMap(amap);

        // Actions that move a row up and down
        AbstractSwingContextAction<?> upAction = ActionRegistry.instance()
                .wrap(new EditMoveUpAction() {
                    @Override
                    public boolean runSynchronously() {
                        return true;
                    }
                });
        // Both move actions use the parent panel as their context.
        upAction.setContext(parentPanel);
        AbstractSwingContextAction<?> downAction = ActionRegistry.instance()
                .wrap(new EditMoveDownAction() {
                    @Override
                    public boolean runSynchronously() {
                        return true;
                    }
                });
        downAction.setContext(parentPanel);

        amap.put("EditMoveUp", upAction); //$NON-NLS-1$
        amap.put("EditMoveDown", downAction); //$NON-NLS-1$

        // Adds a new calculator directly below the currently selected
        // calculator
        amap.put(cAddFormulaAction, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent event) {
                parentPanel.perform(Messages.getString("FormulaTable0"), //$NON-NLS-1$
                        new VoidOperation() {
                            @Override
                            public void execute() {
                                // Inserts after the effective row. With three formulas and no
                                // selection the offset is 3, an append. With an empty list it is
                                // 0.
                                int offset = getEffectiveSelectedRow() + 1;
                                QInternalFormula formula = table
                                        .createFormula(offset);
                                selectFormula(formula, false);
                                revalidate();
                            }
                        });
            }
        });

        // Adds a new calculator directly above the currently selected
        // calculator
        amap.put(cAddFormulaBeforeAction, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent event) {
                parentPanel.perform(Messages.getString("FormulaTable0"), //$NON-NLS-1$
                        new VoidOperation() {
                            @Override
                            public void execute() {
                                // Inserts before the selected row. No selection gives 0, and the
                                // offset is kept within 0 to the formula count.
                                int offset = getSelectedRow();

                                if (offset < 0) {
                                    offset = 0;
                                } else if (offset > table.getFormulae().size()) {
                                    offset = table.getFormulae().size();
                                }

                                QInternalFormula formula = table
                                        .createFormula(offset);
                                selectFormula(formula, false);
                                revalidate();
                            }
                        });
            }
        });

        // Selects the calculator before the currently selected one
        amap.put(cSelectBackward, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent event) {
                // No effect at the first row or with no selection.
                int index = getSelectedRow();
                if (index > 0) {
                    changeSelection(index - 1, 0, false, false);
                }
            }
        });

        // Selects the calculator after the currently selected one
        amap.put(cSelectForward, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent event) {
                int index = getSelectedRow();
                // No effect at the last row or with no selection.
                if (index >= 0 && index < getRowCount() - 1) {
                    changeSelection(index + 1, 0, false, false);
                }
            }
        });

        amap.put(cDeleteSelection, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent event) {
                delete();
            }
        });

        amap.put(cBeginEditingAction, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent event) {
                int row = getSelectedRow();
                if (row >= 0) {
                    // The ActionEvent is not a KeyEvent, so editCellAt's printable-key filter does
                    // not block F2.
                    editCellAt(row, 0, event);
                }
            }
        });

        amap.put(cMoveSelectionHome, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent event) {
                getSelectionModel().setSelectionInterval(0, 0);
                scrollRectToVisible(getCellRect(0, 0, true));
            }
        });

        amap.put(cMoveSelectionEnd, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent event) {
                int end = getRowCount() - 1;
                getSelectionModel().setSelectionInterval(end, end);
                scrollRectToVisible(getCellRect(end, 0, true));
            }
        });

        amap.put(cExtendSelectionHome, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent event) {
                // Moving only the lead extends the selection from the anchor to the first row.
                getSelectionModel().setLeadSelectionIndex(0);
                scrollRectToVisible(getCellRect(0, 0, true));
            }
        });

        amap.put(cExtendSelectionEnd, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent event) {
                int end = getRowCount() - 1;
                getSelectionModel().setLeadSelectionIndex(end);
                scrollRectToVisible(getCellRect(end, 0, true));
            }
        });

        // Chained to the current WHEN_FOCUSED map, so keys not bound here keep their default
        // actions.
        InputMap imap = new InputMap();
        imap.setParent(getInputMap());

        KeyboardUtilities.removeControlKeyBindings(getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT));

        setInputMap(WHEN_FOCUSED, imap);

        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP,
                KeyboardUtilities.cReorderSelectionKeyMask, false),
                "EditMoveUp"); //$NON-NLS-1$

        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,
                KeyboardUtilities.cReorderSelectionKeyMask, false),
                "EditMoveDown"); //$NON-NLS-1$

        // Enter inserts after the selection and Shift+Enter inserts before it. Left and right step
        // through formulas, and Backspace deletes.
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false),
                cAddFormulaAction);

        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK,
                false), cAddFormulaBeforeAction);

        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0, false),
                cSelectForward);

        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0, false),
                cSelectBackward);

        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0, false),
                cDeleteSelection);

        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0, false),
                cBeginEditingAction);

        // Home / alt-up to the first row, end / alt-down to the last row;
        // with shift, the selection is extended.
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0, false),
                cMoveSelectionHome);

        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP,
                InputEvent.ALT_DOWN_MASK, false), cMoveSelectionHome);

        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_END, 0, false),
                cMoveSelectionEnd);

        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,
                InputEvent.ALT_DOWN_MASK, false), cMoveSelectionEnd);

        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME,
                InputEvent.SHIFT_DOWN_MASK, false), cExtendSelectionHome);

        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.ALT_DOWN_MASK
                | InputEvent.SHIFT_DOWN_MASK, false), cExtendSelectionHome);

        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_END,
                InputEvent.SHIFT_DOWN_MASK, false), cExtendSelectionEnd);

        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.ALT_DOWN_MASK
                | InputEvent.SHIFT_DOWN_MASK, false), cExtendSelectionEnd);
    }

    /**
     * Checks to if it is possible to move the formula at the selected row up
     * 
     * @return true if it is possible to move the formula up
     */
    public boolean canMoveFormulaUp() {
        // Only the lowest selected row is checked, so with several rows selected just the first is
        // considered.
        if (table != null && getSelectedRow() >= 0
                && table.canMoveFormulaUp(getSelectedRow())) {
            return true;
        }
        return false;
    }

    /**
     * Moves the formula up at the currently selected row.
     */
    public void moveFormulaUp() {
        if (canMoveFormulaUp()) {
            int index = getSelectedRow();
            // The formula is captured before the move, so it can be reselected at its new index.
            QInternalFormula calc = (QInternalFormula) table.getFormulae().get(
                    index);
            table.moveFormulaUp(index);
            selectFormula(calc, false);
        }
    }

    /**
     * Checks to see if it is possible to move the formula at the selected row
     * down
     * 
     * @return true if possible, else false.
     */
    public boolean canMoveFormulaDown() {
        if (table != null && getSelectedRow() >= 0
                && table.canMoveFormulaDown(getSelectedRow())) {
            return true;
        }
        return false;
    }

    /**
     * Moves the formula down at the currently selected row.
     */
    public void moveFormulaDown() {
        if (canMoveFormulaDown()) {
            int index = getSelectedRow();
            QInternalFormula calc = (QInternalFormula) table.getFormulae().get(
                    index);
            table.moveFormulaDown(index);
            selectFormula(calc, false);
        }
    }

    /**
     * Removes the formulas currently selected in this table.
     */
    public void delete() {
        // See if it is possible to delete the selection.
        if (canDelete()) {
            // A failed canDelete check beeps instead of running the operation.
            parentPanel.perform(Messages.getString("FormulaTable1"), //$NON-NLS-1$
                    new VoidOperation() {
                        public void execute() {
                            // The formulas are captured before any removal, because removing rows
                            // shifts the selected indices.
                            ArrayList<QInternalFormula> formulae = getSelectedFormulae();
                            // The row above the first selected one, or 0. Selecting rows 2 to 4
                            // leaves row 1 selected afterwards.
                            int newRow = Math.max(0, getSelectedRow() - 1);
                            // Calculation is paused for the batch and restarted in finally, even
                            // if a removal throws.
                            table.getModel().stopCalculation();
                            try {
                                for (QInternalFormula formula : formulae) {
                                    table.removeFormula(formula);
                                }
                            } finally {
                                table.getModel().startCalculation();
                            }
                            selectFormula(
                                    (QInternalFormula) table.getFormulae().get(
                                            newRow), false);
                        }
                    });
        } else {
            Toolkit.getDefaultToolkit().beep();
        }
    }

    /**
     * Removes the selected formulas but keeps the values they had calculated: the cells they free
     * become input cells holding those values.
     */
    public void deleteWithoutClearing() {
        if (!canDelete()) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        parentPanel.perform(Messages.getString("FormulaTable_DeleteWithoutClearing"), //$NON-NLS-1$
                new VoidOperation() {
                    public void execute() {
                        ArrayList<QInternalFormula> formulae = getSelectedFormulae();
                        int newRow = Math.max(0, getSelectedRow() - 1);
                        table.getModel().waitForCalculationToComplete();
                        // The values of every calculated cell, by place, before the formulas go
                        Map<XCoordinate, QValue> calculated = new HashMap<XCoordinate, QValue>();
                        for (SubxIterator<? extends QCell> cells = table.getCellIterator(); cells.hasNext();) {
                            QCell cell = cells.next();
                            if (((QInternalCell) cell).isCalculated())
                                calculated.put(cell.getLocation().immutableCopy(), cell.getValue());
                        }
                        table.getModel().stopCalculation();
                        try {
                            for (QInternalFormula formula : formulae)
                                table.removeFormula(formula);
                            // Cells no formula calculates any more keep their last values as input.
                            for (Map.Entry<XCoordinate, QValue> entry : calculated.entrySet()) {
                                QCell cell = table.getCell(entry.getKey());
                                if (cell != null && cell.canSetValue())
                                    cell.setValue(entry.getValue());
                            }
                        } finally {
                            table.getModel().startCalculation();
                        }
                        selectFormula((QInternalFormula) table.getFormulae().get(newRow), false);
                    }
                });
    }

    /**
     * Checks to see if it is possible to delete the currently selected
     * formulas.
     * 
     * @return true if possible, else false
     */
    public boolean canDelete() {
        if (table == null) {
            return false;
        }
        // An empty selection gives true. Any one formula the matrix refuses to remove blocks the
        // whole deletion.
        for (QFormula formula : getSelectedFormulae()) {
            if (!table.canRemoveFormula(formula)) {
                return false;
            }
        }
        return true;
    }

    // ////////////////////// Row Height Management /////////////////////////

    /**
     * If this is true, then the table model has changed while the table was
     * not showing, and the row heights need to be updated.
     * <p>
     * 
     * The next call to {@link #didShow()} fires a data change and recomputes
     * the row heights.
     */
    transient boolean tableModelChanged = true;

    /**
     * Recalculate row heights when we are shown, if we should, and then clear
     * the {@link #tableModelChanged} flag.
     */
    public void didShow() {
        // The flag starts true, so the first showing always rebuilds the rows and heights.
        if (model != null && tableModelChanged) {
            model.fireTableDataChanged();

            // Heights are computed now, and a second pass is queued behind pending event-thread
            // work so they are recomputed after the events from the data change are handled.
            setRowHeightsLater();

            // Reset row heights again later on the event thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setRowHeightsLater();
                }
            });

            // This is now false, because we are consistent again.
            tableModelChanged = false;
        }
    }

    @Override
    protected void setRowHeights() {
        // Skipped while unwired. The highlighter is removed during measuring and restored in
        // finally, even if measuring throws.
        if (getView() != null) {
            TableCellRenderer renderer = getRenderer();

            if (renderer instanceof FormulaCell.Renderer) {
                ((FormulaCell.Renderer) renderer).uninstallHighlighter();
            }

            try {
                super.setRowHeights();
            } finally {
                if (renderer instanceof FormulaCell.Renderer) {
                    ((FormulaCell.Renderer) renderer).installHighlighter();
                }
            }
        }
    }

    /**
     * Nothing to do when hidden.
     */
    public void didHide() {
    }

    /**
     * When this object is closed, make sure to stop cell editing, so that
     * change events are updated properly.
     * 
     */
    public void didClose() {
        // Stopping the edit commits the pending text before the table closes.
        if (getCellEditor() != null) {
            getCellEditor().stopCellEditing();
        }
    }

    /**
     * Listens for selection changes in the spreadsheet. When the table is
     * showing, selects the formulas that calculate the selected cell;
     * otherwise just marks the table model as changed.
     */
    private IHasSelection.Listener selectionListener = new IHasSelection.ListenerAdapter() {
        public void selectionDidChange(IHasSelection sender,
                ISelection currentSelection) {
            // While hidden, the change is only recorded, and didShow rebuilds the rows later.
            if (!isShowing()) {
                tableModelChanged = true;
            } else {
                // Tracking is skipped during an edit, and only full projection cell ranges are
                // followed. Only the range's start cell is used.
                if (!isEditing()
                        && currentSelection instanceof QMatrixViewSelection) {
                    QProjectionRange selection = ((QMatrixViewSelection) currentSelection)
                            .getSelectedProjectionRange();
                    if (selection instanceof QInternalFullProjectionCellRange) {
                        QInternalFullProjectionCellRange cellSelection = (QInternalFullProjectionCellRange) selection;
                        RowColumn target = cellSelection.getStartCell();
                        XCoordinate location = cellSelection.getProjection()
                                .getCoordinateAt(target.row, target.column);
                        // We may well have multiple formulas selected.
                        int end = getModel().getRowCount();
                        boolean first = true;

                        // Every formula that calculates the cell is selected: the first replaces
                        // the selection and later ones are appended. The field ends up holding the
                        // last match, or null if nothing matches.
                        indirectSelectedCalculator = null;
                        for (int ct = 0; ct < end; ct++) {
                            QInternalFormula formula = (QInternalFormula) getModel()
                                    .getValueAt(ct, 0);
                            if (formula.calculates(location)) {
                                selectFormula(formula, true, !first);
                                first = false;
                                indirectSelectedCalculator = formula;
                            }
                        }

                        // If no formula matches, the selection is cleared without notifying the
                        // parent panel.
                        if (first) {
                            clearSelection(false);
                        }

                    }
                }
            }
        }
    };

    /**
     * This class listens for changes in formula formats on the
     * QHasFormulaFormats, which may require updating row heights.
     * 
     */
    private final QHasFormulaFormats.Listener viewListener = new QHasFormulaFormats.ListenerAdapter() {
        public void formulaFormatChanged(QHasFormulaFormats source,
                QFormula formula) {
            // While hidden, the change is only recorded. Otherwise only that formula's row height
            // is recomputed, after the current change completes.
            if (!isShowing()) {
                tableModelChanged = true;
            } else {
                new AfterChange(false) {
                    public void after() {
                        calculateRowHeight(indexOf(formula));
                        repaint();
                    }
                }.post();
                // may be affected by the new formula format.
                parentPanel.actionContextChanged();
            }
        }
    };

    /**
     * do not recompute row heights if model is being unwired
     */
    public void tableChanged(TableModelEvent e) {
        // Skipped during unwiring. Structure changes (header row) and whole-table changes reset
        // all heights; fireTableDataChanged sets the last row to Integer.MAX_VALUE.
        if (!unwiring) {
            super.tableChanged(e);

            // Figure out if the whole table changed.
            boolean needsReset = e == null
                    || e.getFirstRow() == TableModelEvent.HEADER_ROW
                    || e.getLastRow() == Integer.MAX_VALUE;

            // If there are any columns, and the model is new,
            // then we need to get new row heights.
            if (getColumnCount() > 0 && needsReset) {
                setRowHeightsLater();
            }
        }
    }

    public void addNotify() {
        super.addNotify();
        // Heights are recomputed once the table joins a displayable hierarchy.
        setRowHeightsLater();
    }

    /**
     * Listens for formula changes of the matrix and updates the rows and row
     * heights of this table.
     */
    private final IListener tableListener = new FormulaTableListener(this);

    /**
     * Created for each edit in prepareEditor and unwired in removeEditor.
     */
    private KeyEventSnatcher snatcher;

    /**
     * @param function
     *            a function to be inserted into the editor component. If a
     *            null function has been passed in, we make sure the text area
     *            has the keyboard.
     */
    public void insertFunction(IFunction function) {
        // Has no effect unless a cell is being edited. A null function only returns focus to the
        // text editor.
        if (isEditing()) {
            if (function != null) {
                formulaCellReference.insertFunction(function);
            } else {
                formulaCellReference.getTextEditor().requestFocus();
            }
        }
    }

    public void clearSelection() {
        // JTable's no-argument clear, made to notify the parent panel.
        clearSelection(true);
    }

    /**
     * @param notify
     *            true if the parent panel should be told that the action
     *            context changed
     */
    public void clearSelection(boolean notify) {
        super.clearSelection();

        if (notify && parentPanel != null) {
            parentPanel.actionContextChanged();
        }
    }

    public void changeSelection(final int rowIndex, final int columnIndex,
            final boolean toggle, final boolean extend) {
        changeSelection(rowIndex, columnIndex, toggle, extend, false);
    }

    public void changeSelection(final int rowIndex, final int columnIndex,
            final boolean toggle, final boolean extend, final boolean indirect) {
        // All work is posted to the event thread, so the selection has not changed yet when this
        // method returns.
        Runnable r = new Runnable() {

            public void run() {
                indirectSelection = indirect;
                FormulaTable.super.changeSelection(rowIndex, columnIndex,
                        toggle, extend);
                if (indirectSelection) {
                    // Indirect selections use the highlight color and direct ones the selection
                    // color. shouldPaintSelection reads the same flag.
                    setSelectionBackground(ColorUtilities.cHighlitColor);
                } else {
                    setSelectionBackground(ColorUtilities.cSelectedColor);
                }

                // don't publish selection changes if editing a cell.
                if (!indirectSelection && !isEditing() && parentPanel != null) {
                    formulaSelection = new ActionableFormulaTableSelection(
                            FormulaTable.this);
                    parentPanel.setCurrentSelection(formulaSelection);
                }
            }
        };
        UIUtilities.invokeInEventDispatchThreadAsync(r);

    }

    /**
     * @param formula
     *            the formula being selected
     * @param indirect
     *            true if this change is being done indirectly, i.e. to track a
     *            selection that originated elsewhere
     */
    public void selectFormula(QInternalFormula formula, boolean indirect) {
        selectFormula(formula, indirect, false);
    }

    /**
     * @param formula
     *            the formula being selected
     * @param indirect
     *            true if this change is being done indirectly, i.e. to track a
     *            selection that originated elsewhere
     * @param append
     *            true if additional formulas are being appended to the
     *            selection.
     */
    public void selectFormula(QInternalFormula formula, boolean indirect,
            boolean append) {
        if (table != null) {
            // A formula not in the matrix clears the selection. The parent panel is notified only
            // for direct changes. Nothing happens while unwired.
            int index = table.getFormulae().indexOf(formula);
            if (index == -1) {
                clearSelection(!indirect);
            } else {
                changeSelection(index, 0, append, false, indirect);
            }
        }
    }

    /**
     * Selects the formula at the given index
     * 
     * @param index
     *            the index of the formula to be selected.
     */
    public void selectFormula(int index) {
        // Indices outside 0 to count-1 are ignored.
        if (index >= 0 && (table != null) && (index < table.getFormulae().size())) {
            changeSelection(index, 0, false, false, false);
        }
    }

    /**
     * Sets the selection context for this the FormulaTable. This is the inverse
     * of getFormulaSelection()
     * 
     * @see #getFormulaSelection()
     */
    protected void setFormulaSelection(
            ActionableFormulaTableSelection newSelection) {
        // The superclass selection methods are called directly, so that the
        // selection colors are set here rather than in changeSelection.
        indirectSelection = false;
        // Uses the superclass methods, so the rows are selected synchronously rather than through
        // the queued override. The result is always a direct selection.
        setSelectionBackground(ColorUtilities.cSelectedColor);

        int[] selectedRows = newSelection.selectedRows;

        if (selectedRows.length > 0) {
            super.changeSelection(selectedRows[0], selectedRows[0], false,
                    false);

            for (int ct = 1; ct < selectedRows.length; ct++) {
                super.changeSelection(selectedRows[ct], selectedRows[ct], true,
                        false);
            }
        } else {
            // An empty row list clears without notification, but the new selection is still
            // published below.
            super.clearSelection();
        }
        if (parentPanel != null) {
            this.formulaSelection = newSelection;
            parentPanel.setCurrentSelection(formulaSelection);
        }
    }

    /**
     * Determines whether the selection paints as selected: only when this is
     * the current context or the selection is indirect.
     */
    boolean shouldPaintSelection() {
	if (!isCurrentContext() && !indirectSelection)
	    return false;
	else
	    return true;
    }

    /**
     * Recalculates the row height associated with the last edited row
     * 
     * @param formula
     *            the last modified formula
     */
    public void notifyEndEdit(QInternalFormula formula) {
        int index = indexOf(formula);
        // A formula no longer in the matrix gets no height recalculation, but the table is still
        // revalidated.
        if (index >= 0)
            calculateRowHeight(index);
        revalidate();
    }

    // ///////////////////// Cell Edit Support //////////////////////

    /**
     * This is our text listener for determining whether we've arrow keyed off
     * of the end of our text, etc.
     */
    private final TextEditor.Listener textListener = new TextEditor.ListenerAdapter() {
        public void cancelEdit(TextEditor editor) {
            // Captured before cancelCellEditing, which resets the editing row.
            int rowToSelect = editingRow;
            getCellEditor().cancelCellEditing();
            changeSelection(rowToSelect, 0, false, false);
        }

        public void endEdit(TextEditor editor, TextEditor.Direction direction) {
            // Captured before stopCellEditing, which resets the editing row.
            int rowToSelect = editingRow;
            getCellEditor().stopCellEditing();

            if (direction == TextEditor.Direction.cLeft
                    || direction == TextEditor.Direction.cUp) {
                rowToSelect--;
            } else if (direction == TextEditor.Direction.cRight
                    || direction == TextEditor.Direction.cDown) {
                rowToSelect++;
            }

            // Movement wraps around. With 5 rows, moving down from row 4 selects row 0, and moving
            // up from row 0 selects row 4.
            if (rowToSelect > model.getRowCount() - 1) {
                rowToSelect = 0;
            } else if (rowToSelect < 0) {
                rowToSelect = model.getRowCount() - 1;
            }

            changeSelection(rowToSelect, 0, false, false);
        }
    };

    /**
     * @see javax.swing.JTable#prepareEditor(javax.swing.table.TableCellEditor,
     *      int, int)
     */
    public Component prepareEditor(TableCellEditor editor, int row, int column) {

        // The editor must supply a FormulaCell, because its text editor is wired up below.
        FormulaCell rtrnComponent = (FormulaCell) super.prepareEditor(editor,
                row, column);

        // save the reference to the editor to resize
        // the table later
        if (formulaCellReference != null) {
            // The previous reference stops listening, so it no longer resizes the row it was
            // created for.
            formulaCellReference.dismiss();
        }

        formulaCellReference = new FormulaCellReference(rtrnComponent, this,
                row);

        // The model frame is told about the edit text field, and its
        // document is dirtied.
        ModelFrame frame = (ModelFrame) parentPanel.getModelFrame();

        rtrnComponent.listenToSelectionChanges();
        rtrnComponent.textEditor().addListener(textListener);

        rtrnComponent.registerForTooltips();

        snatcher = new KeyEventSnatcher(rtrnComponent.textEditor());
        snatcher.wire();

        // The model frame is pointed at the active edit field, and the document is marked dirty
        // when editing begins.
        frame.setInFormulaEdit(rtrnComponent.textEditor());
        frame.getDocument().forceDirty();

        return rtrnComponent;
    }

    /**
     * @see javax.swing.JTable#removeEditor()
     */
    public void removeEditor() {
        // Teardown happens before super.removeEditor, which clears editorComp. The frame's edit
        // field is cleared along with the snatcher.
        if (snatcher != null) {
            snatcher.unwire();
            snatcher = null;
            ((ModelFrame) parentPanel.getModelFrame()).setInFormulaEdit(null);
        }

        if (editorComp != null) {
            FormulaCell editor = (FormulaCell) editorComp;
            editor.unregisterForTooltips();
            editor.unlistenToSelectionChanges();
            editor.textEditor().removeListener(textListener);
        }

        super.removeEditor();
    }

    /**
     * Computes the effective selected row, as for example needed to determine
     * where to insert a new row. In particular, if no formula row is selected,
     * then the last row is returned instead.
     */
    public int getEffectiveSelectedRow() {
        // Returns -1 when unwired or the matrix has no formulas. With no valid selection it
        // returns the last index, for example 2 for three formulas.
        if (table == null) {
            return -1;
        }

        int indexOfSelectedRow = getSelectedRow();
        if (indexOfSelectedRow < 0
                || indexOfSelectedRow >= table.getFormulae().size()) {
            indexOfSelectedRow = table.getFormulae().size() - 1;
        }

        return indexOfSelectedRow;
    }

    /**
     * Creates a new formula in the current FormulaTable.
     * 
     * @param name
     *            the text of the formula
     * @param edit
     *            true if editing should start after formula creation, else
     *            false
     * @return the row index of the created formula
     */
    public int createNewFormula(String name, boolean edit) {
        return createNewFormula(name, edit, false);
    }

    /**
     * Creates a new formula in the current FormulaTable.
     * 
     * @param name
     *            the text of the formula
     * @param edit
     *            true if editing should start after formula creation, else
     *            false
     * @param limit
     *            true if a new formula should always be created.
     * @return the row index of the created formula
     */
    public int createNewFormula(String name, boolean edit, boolean limit) {
        if (edit) {
            parentPanel.setCurrentPane("formulae"); //$NON-NLS-1$
        }

        // limit forces a new row. Otherwise an empty selected formula is reused in place. The
        // return value is the row that was edited or set.
        int rowToEdit = -1;

        // Get the item that is selected
        int indexOfSelectedRow = getEffectiveSelectedRow();
        QInternalFormula formula = (QInternalFormula) table.getFormulae().get(
                indexOfSelectedRow);

        if (limit || formula.getStringRepresentation().length() != 0) {
            // Add the formula after the currently selected one
            table.createFormula(indexOfSelectedRow + 1);
            rowToEdit = indexOfSelectedRow + 1;
        } else {
            // Edit the empty cell...
            rowToEdit = indexOfSelectedRow;
        }

        // editCellAt can refuse, for example during a non-printable key event. The text is then
        // set directly instead.
        if (edit && editCellAt(rowToEdit, 0)) {
            editorComp.repaint();

            // Place the formula text in the text area
            formulaCellReference.resetText(name);
            formulaCellReference.requestFocus();
        } else {
            // Set the string value of the cell at row rowToEdit to name
            formula = (QInternalFormula) table.getFormulae().get(rowToEdit);

            // Unchanged text is not written back.
            if (!ObjectUtilities.equals(name, formula.getStringRepresentation())) {
                formula.setStringRepresentation(name);
            }

            // Select the cell at the given row
            selectFormula(formula, false);
        }
        return rowToEdit;
    }

    // ////// Inner classes ///////////////

    /**
     * FormulaCellReference handles the resizing of the table cell that
     * contains the formula currently being edited. The height of the cell must
     * be changed as the user enters text that wraps onto a new line.
     */
    private class FormulaCellReference implements ComponentListener {

        private FormulaCell editorComponent;

        private JTable tableUnderEdit;

        private int rowUnderEdit;

        /**
         * The last applied height, so the row is only resized when the editor's preferred height
         * actually changes.
         */
        private int rowHeight;

        /**
         * Constructor
         */
        public FormulaCellReference(FormulaCell component,
                JTable editedTable, int row) {
            editorComponent = component;
            tableUnderEdit = editedTable;
            rowUnderEdit = row;
            rowHeight = editorComponent.getPreferredSize().height;

            // Listens to the text editor, whose size changes as wrapped text adds lines.
            editorComponent.textEditor().addComponentListener(this);
        }

        // ////// public methods ///////////

        public void dismiss() {
            editorComponent.textEditor().removeComponentListener(this);
        }

        /**
         * Calls editorComponent.insertFunction to insert a given function in
         * the edit field.
         */
        public void insertFunction(IFunction function) {
            editorComponent.insertFunction(function);
        }

        /**
         * Returns a reference to the TextEditor part of the formula edit
         * component
         */
        public TextEditor getTextEditor() {
            return editorComponent.textEditor();
        }

        /**
         * Resets the text in the formula edit component to the given string
         * value.
         */
        public void resetText(String text) {
            editorComponent.textEditor().setText(text);
        }

        /**
         * Requests the keyboard focus for the formula edit component
         */
        public void requestFocus() {
            editorComponent.requestFocus();
        }

        // /////// ComponentListener interface ////////

        public void componentHidden(ComponentEvent e) {
        }

        public void componentMoved(ComponentEvent e) {
        }

        public void componentResized(ComponentEvent e) {
            int newRowHeight = editorComponent.getPreferredSize().height;
            if (newRowHeight != rowHeight) {
                rowHeight = newRowHeight;
                tableUnderEdit.setRowHeight(rowUnderEdit, rowHeight);
                tableUnderEdit.revalidate();
            }
        }

        public void componentShown(ComponentEvent e) {
        }
    }

    /**
     * FormulaListModel is the table model for the formula table. It has
     * overridden getValueAt so that we return the formula
     */
    private class FormulaListModel extends AbstractTableModel {
        // /////////// data fields /////////////////

        QInternalMatrix table;

        // ////////// constructor and initialization //////////////

        FormulaListModel(QInternalMatrix table) {
            this.table = table;
        }

        // ////////// TableModel interface ///////////////

        public int getRowCount() {
            return table.getFormulae().size();
        }

        public int getColumnCount() {
            return 1;
        }

        public String getColumnName(int columnIndex) {
            // No column name, in line with the table having no header.
            return null;
        }

        public Class<?> getColumnClass(int columnIndex) {
            return QInternalFormula.class;
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            if (rowIndex < table.getFormulae().size()) {
                return true;
            } else {
                return false;
            }
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            return table.getFormulae().get(rowIndex);
        }

        /**
         * Primes the formula text, then sets it in an asynchronous task.
         */
        public void setValueAt(final Object aValue, final int rowIndex,
                final int columnIndex) {
            // Get access to the calculator that we are going to change the text
            // for
            ((QInternalFormula) table.getFormulae().get(rowIndex))
                    .primeStringRepresentation((String) aValue);

            // The formula is primed synchronously, so the row has the new text before the
            // asynchronous task sets it. The row index is looked up again when the task runs.
            removeEditor();

            // Set the formula text in an async task.
            AsyncUtilities.run(FormulaTable.this,
                    Messages.getString("FormulaTable10"), //$NON-NLS-1$
                    new AbstractVoidAsyncTask() {

                        protected void execute() throws Exception {
                            parentPanel
                                    .perform(
                                            Messages.getString("FormulaTable_SetFormula"), //$NON-NLS-1$
                                            new VoidOperation() {
                                                public void execute() {
                                                    ((QInternalFormula) table
                                                            .getFormulae()
                                                            .get(rowIndex))
                                                            .setStringRepresentation((String) aValue);
                                                }
                                            });
                        }
                    });
        }

    }

    /**
     * Empty model used while the table is not wired to a view.
     */
    private static class NullTableModel extends AbstractTableModel {
        /**
         * Keeps one column while unwired so the table's column layout survives. It has no rows.
         */
        public int getColumnCount() {
            return 1;
        }

        public int getRowCount() {
            return 0;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            return null;
        }

    }

    // ///////////////////////// ComplexCellEditor Surrogate Methods
    protected Component getRootContainer(Component container) {
        // Returns the topmost ancestor, or null for a null component.
        if (container == null) {
            return null;
        } else {
            Component parent = container;
            while ((container = container.getParent()) != null) {
                parent = container;
            }

            return parent;
        }
    }

    public boolean willRelinquishFocus(Component wantsFocus) {
        // Rules, in order: a FormulaEditClickable decides for itself; the editor or this table
        // returns true; null or a modal dialog returns false; the same window returns false;
        // another window returns true.
        if (wantsFocus instanceof FormulaEditClickable) {
            return ((FormulaEditClickable) wantsFocus).wantsToEndEdit();
        } else if (wantsFocus == formulaCellReference.getTextEditor()
                || wantsFocus == FormulaTable.this) {
            return true;
        } else if (wantsFocus == null || UIUtilities.isInModalDialog(wantsFocus)) {
            return false;
        } else if (getRootContainer(FormulaTable.this) == getRootContainer(wantsFocus)) {
            return false;
        } else
            return true;
    }

    /**
     * The key event currently being processed, if any: used to determine if we
     * are editing on behalf of a key event and, if so, what key event.
     */
    private KeyEvent currentKeyEvent = null;

    /**
     * We record the current key event, so that if we create an editor because
     * of a user's key-stroke, the editor receives that key event.
     * 
     * <p>
     * The event is cleared afterwards, so that later calls do not reuse it.
     */
    protected void processKeyEvent(KeyEvent e) {
        // Cleared in finally, so a later editCellAt call without an event cannot reuse a stale key
        // event.
        currentKeyEvent = e;
        try {
            super.processKeyEvent(e);
        } finally {
            currentKeyEvent = null;
        }
    }

    /**
     * Starts editing. Key events that are not printable characters don't
     * start editing.
     * <p>
     * 
     * Mouse events that start editing are constrained into the editor field,
     * since the field may be smaller than the cell.
     * 
     * @return the result of the superclass implementation.
     * 
     */
    public boolean editCellAt(int row, int column, EventObject e) {
        // A call with no event takes the key event being processed. Non-printable keys then do not
        // start editing.
        if (e == null && currentKeyEvent != null) {
            e = currentKeyEvent;
        }

        if (e instanceof KeyEvent
                && !KeyboardUtilities
                        .isPrintableCharacterEvent((KeyEvent) e)) {
            return false;
        } else {
            boolean b = super.editCellAt(row, column, e);
            if (b && e instanceof MouseEvent) {
                constrainMouseLocation((MouseEvent) e);
            }

            return b;
        }
    }

    /**
     * Performs actual location rectification for the given mouse event
     * location.
     * 
     * <p>
     * If the mouse didn't appear in the editor, this method moves the event's
     * location to the nearest location inside the editor.
     * 
     * @param event
     *            event to apply the location constraint to.
     */
    private void constrainMouseLocation(MouseEvent event) {
        // I.) Get the initial mouse event location...
        Point p = event.getPoint();

        // II.) Translate the edit point to inside of the editable range.
        Component comp = getEditorComponent();
        // Example: editor at x 20 with width 100. A click at x 5 moves to 20, and x 130 moves to
        // 118. An edge is only clamped when the size exceeds 2.
        if (comp != null) {
            Component editor = ((FormulaCell) comp).textEditor();

            // Convert into editor component coordinates for the clamp, then
            // convert back to the event source's coordinates.
            Point p1 = SubxSwingUtilities.convertPoint((Component) event.getSource(), p, comp);

            if (p1.x < editor.getX()) {
                p1.x = editor.getX();
            } else if (p1.x >= editor.getX() + editor.getWidth()
                    && editor.getWidth() > 2) {
                p1.x = editor.getX() + editor.getWidth() - 2;
            }

            if (p1.y < editor.getY()) {
                p1.y = editor.getY();
            } else if (p1.y >= editor.getY() + editor.getHeight()
                    && editor.getHeight() > 2) {
                p1.y = editor.getY() + editor.getHeight() - 2;
            }

            p1 = SubxSwingUtilities.convertPoint(comp, p1, (Component) event.getSource());
            event.translatePoint(p1.x - p.x, p1.y - p.y);
        }
    }

    /**
     * Decorator to isCellEditable(int, int) to ensure that the selected row is
     * allowed to be edited.
     */
    public boolean isCellEditable(int row, int column) {
        // The matrix must also allow the formula to be edited. Unwired tables edit nothing.
        if (table != null && table.canEditFormula(row)
                && super.isCellEditable(row, column)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isIndirectSelection() {
        return indirectSelection;
    }

    public QInternalFormula getIndirectSelectedCalculator() {
        return indirectSelectedCalculator;
    }

    /**
     * Retrieves a list of the currently selected formulas. If there is no
     * selection, the empty list is returned.
     * 
     * @return a list of selected formulas.
     */
    public ArrayList<QInternalFormula> getSelectedFormulae() {
        int index = getSelectedRow();
        // With no selection the result is an empty list. Out-of-range rows and null values are
        // skipped.
        if (index < 0) {
            return new ArrayList<QInternalFormula>(0);
        }

        int[] rows = getSelectedRows();
        ArrayList<QInternalFormula> list = new ArrayList<QInternalFormula>(
                rows.length);
        for (int element : rows) {
            if (element >= 0 && element < getModel().getRowCount()) {
                QInternalFormula formula = (QInternalFormula) getModel()
                        .getValueAt(element, 0);
                if (formula != null) {
                    list.add(formula);
                }
            }
        }

        return list;
    }

    /**
     * Repaints the selection, without causing other side effects.
     */
    void repaintSelection() {
        for (int row : getSelectedRows()) {
            Rectangle rect = getCellRect(row, 0, true);

            repaint(rect);
        }
    }

    public int indexOf(Object object) {
        // Returns -1 for a formula not in the matrix. Requires a wired table.
        return table.getFormulae().indexOf(object);
    }

    public Class<QInternalFormula> objectClass() {
        return QInternalFormula.class;
    }

    /**
     * Create scrollable tool tip
     */
    public JToolTip createToolTip() {
        JToolTip tip = new SubxScrollableToolTip();
        tip.setComponent(this);
        return tip;
    }

    /**
     * An InspectorToolBarButton that inserts configured text into the formula
     * editor.
     */
    public static class FormulaToolbarButton extends InspectorToolBarButton
            implements IContextConfigurable {
        public FormulaToolbarButton() {
            super(null);
        }

        public void configure(Map<String, Object> config, IActionContext context) {
            // I.) Get the label that the button displays.
            String label = (String) config.get("label"); //$NON-NLS-1$

            // I.1) Get the text to insert, if such a key has been specified.
            String text = (String) config.get("text"); //$NON-NLS-1$
            // "label" must be present. "text" defaults to the label, and labels of up to 3
            // characters are padded, so "+" becomes " + ".
            if (text == null) {
                text = label;
            }

            // I.2) Modify the button's label to provide reasonable padding
            if (label.length() <= 3) {
                label = new StringBuilder(" ").append(label).append(" ").toString(); //$NON-NLS-1$ //$NON-NLS-2$
            }

            // II.) Get the string offset, if any
            String offsetString = (String) config.get("offset"); //$NON-NLS-1$
            String requiresSpacesString = (String) config.get("requires-spaces"); //$NON-NLS-1$
            // Boolean.valueOf is true only for "true" in any case, and a missing value is false.
            boolean requiresSpaces = requiresSpacesString != null ? Boolean
                    .valueOf(requiresSpacesString).booleanValue() : false;

            int offset = 0;
            if (offsetString != null) {
                try {
                    // An unparsable offset is logged and 0 is used.
                    offset = Integer.valueOf(offsetString).intValue();
                } catch (NumberFormatException e) {
                    sLogger.log(Level.cWarning, Messages.getString("FormulaTable17"), offsetString, e); //$NON-NLS-1$
                }
            }

            AbstractSwingContextAction<Void> action = ActionRegistry
                    .instance()
                    .wrap(
                            new FormulaToolbarAction(label, new TextInsertion(
                                    text, offset, requiresSpaces)));
            action.setContext(context);
            setAction(action);
        }
    }

    /**
     * A simple class that allows the application of a TextInsertion to the
     * current cell editor.
     * 
     */
    public static class FormulaToolbarAction extends AbstractContextAction {
        TextInsertion textInsertion;
        private String label;

        public FormulaToolbarAction(String label, TextInsertion textInsertion) {
            this.label = label;
            this.textInsertion = textInsertion;
        }

        @Override
        public void setup(XAction action, Map<String, Object> settings)
                throws ConfigurationException {
            super.setup(action, settings);
            action.setName(label);
        }

        public void performAction(IActionContext context, XActionEvent event) {
            FormulaCell.FormulaTextSelection actionable = this.getTarget(context);
            if (actionable != null) {
                actionable.doTextInsertion(textInsertion);
            }
        }

        protected boolean isEnabled(IActionContext context) {
            FormulaCell.FormulaTextSelection actionable = this.getTarget(context);
            // Enabled only when the context supplies a text selection that can take an insertion.
            return actionable != null && actionable.canInsertText();
        }

        protected FormulaCell.FormulaTextSelection getTarget(IActionContext context) {
            return context
                    .getInterface(FormulaCell.FormulaTextSelection.class);
        }
    }

    public boolean isCurrentContext() {
        return parentPanel.isCurrentContext();
    }

    public Component getComponent() {
        return this;
    }

    public String getContextMenuType() {
        return cFormulaTableContext;
    }

    /**
     * Gets the default menu configuration for the viewer.
     * 
     * @return the default menu configuration.
     */
    public MenuConfiguration getDefaultConfiguration() {
        return MenuManager.instance().getConfiguration(getContextMenuType());
    }

    public ISelection getSelection(int x, int y) {
        // Builds a new selection for the given point on every call.
        return new ActionableFormulaTableSelection(
                this, x, y);
    }

    public static final String cFormulaTableContext = "Formula Table"; //$NON-NLS-1$

}
