/*
 * Shows a projection as an editable grid: a scroll pane whose viewport holds the body, with row
 * and column header views, all built once in the constructor. wire attaches listeners to the
 * projection and its row and column axes, and unwire removes them; projection and axis events flow
 * into sheetChanged and clearPageBreaks, which post changes that relayout, show or hide headers
 * and drop cached page breaks. Every select method funnels into the two _setSelection overloads,
 * which wrap a range as a grid selection, push spanning selections to other grids, store it in the
 * selection manager, scroll it into view later and may take focus. Key strokes map through the
 * input map to action keys, and most actions delegate to a MatrixGridSelectionHandler built from
 * the current selection. Page breaks come from a lazily created SpreadsheetPageCalculator, and
 * clipboard and print copies each get a copy of the renderer; methods that read the projection
 * need wire to have run first.
 */
package com.sytalin.ui.internal.grid;

import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.api.grid.QHasProjectionProperties;
import com.sytalin.core.api.grid.QItemDescriptor;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.QProjectionPageAxis;
import com.sytalin.core.api.grid.QProjectionRowColumnAxis;
import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.api.grid.range.QProjectionRange;
import com.sytalin.core.iapi.print.QMatrixGridPageFormat;
import com.sytalin.core.iapi.view.spreadsheet.QInternalAxisNode;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjectionCellRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalItemDescriptor;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionCategory;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionCellRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionEmptyRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionNodeRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionPageAxis;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRowColumnAxis;
import com.sytalin.core.iapi.view.spreadsheet.QItemDescriptorSelection;
import com.sytalin.core.iapi.view.spreadsheet.QNodeSelectionRange;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.ui.api.grid.QMatrixViewSelection;
import com.sytalin.ui.iapi.component.AbstractActionComponent;
import com.sytalin.ui.iapi.grid.QInternalMatrixGridComponent;
import com.sytalin.ui.iapi.grid.QMatrixGridComponent;
import com.sytalin.ui.iapi.print.MatrixGridPrintComponent;
import com.sytalin.ui.internal.clipboard.ClipboardSpreadsheetComponent;
import com.sytalin.ui.internal.print.SpreadsheetPageCalculator;
import com.dornelix.general.core.api.Direction;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.change.NotifyChange;
import com.dornelix.general.core.api.change.StubChange;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.property.IHasScale;
import com.dornelix.general.core.api.property.IHasVisibility;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.change.InsignificantAfterChange;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.actions.context.IActionContextParent;
import com.dornelix.general.ui.api.selection.IHasSelection;
import com.dornelix.general.ui.api.selection.ISelection;
import com.dornelix.general.ui.api.selection.ISelectionManager;
import com.dornelix.general.ui.iapi.KeyboardUtilities;
import com.dornelix.general.ui.iapi.actions.ActionRegistry;
import com.dornelix.general.ui.iapi.config.MenuConfiguration;
import com.dornelix.general.ui.iapi.config.MenuManager;
import com.dornelix.general.ui.iapi.help.ContextMenuFactory;
import com.dornelix.general.ui.iapi.selection.ContextSource;
import com.dornelix.general.ui.iapi.swing.SubxSwingUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Optional;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A grid over a projection type T; it is also a ContextSource, so the context menu shown for the
 * body and both headers is chosen by getContextMenuType from the current selection.
 */
@SuppressWarnings("serial")
public class MatrixGridComponent<T extends QProjection> extends AbstractActionComponent implements
        QInternalMatrixGridComponent<T>, ContextSource {
    /**
     * Applied to each side through Rectangle.grow, so a 20x16 cell at (100,40) is scrolled to as a
     * 30x26 rectangle at (95,35), leaving a 5 pixel gap between the cell and the viewport edge.
     */
    public static final int cScrollRectMargin = 5; // margin in pixels added around a rect
                                                   // scrolled into view

    // renders the projection; copies of it are used for clipboard and print equivalents
    protected QMatrixGridComponent.Renderer<T> renderer;

    // default coordinator: only knows about this component's own projection
    private class SimpleCoordinator implements QMatrixGridComponent.QMatrixGridCoordinator {
        /**
         * Matches by identity only, so an equal but distinct projection gets null; with this
         * coordinator no other grid can ever be found.
         */
        public QMatrixGridComponent<?> getSpreadsheetComponentFor(QProjection p) {
            return p == MatrixGridComponent.this.getProjection() ? MatrixGridComponent.this : null;
        }
    };

    // keys for actions
    private static final String cMoveUpOrCreateBeforeAction = "moveUpOrCreateBeforeAction"; //$NON-NLS-1$
    /**
     * Each action key must appear both in installInputMap, bound to a key stroke, and in
     * installActionMap, bound to an action; a key found in only one map makes that key stroke do
     * nothing.
     */
    private static final String cMoveDownOrCreateAfterAction = "moveDownOrCreateAfterAction"; //$NON-NLS-1$
    private static final String cMoveUpAction = "moveUpAction"; //$NON-NLS-1$
    private static final String cMoveDownAction = "moveDownAction"; //$NON-NLS-1$
    private static final String cMoveLeftAction = "moveLeftAction"; //$NON-NLS-1$
    private static final String cMoveRightAction = "moveRightAction"; //$NON-NLS-1$
    private static final String cExtendSelectionUpAction = "extendSelectionUpAction"; //$NON-NLS-1$
    private static final String cExtendSelectionDownAction = "extendSelectionDownAction"; //$NON-NLS-1$
    private static final String cExtendSelectionLeftAction = "extendSelectionLeftAction"; //$NON-NLS-1$
    private static final String cExtendSelectionRightAction = "extendSelectionRightAction"; //$NON-NLS-1$
    private static final String cPageUpAction = "pageUpAction"; //$NON-NLS-1$
    private static final String cPageDownAction = "pageDownAction"; //$NON-NLS-1$
    private static final String cPageLeftAction = "pageLeftAction"; //$NON-NLS-1$
    private static final String cPageRightAction = "pageRightAction"; //$NON-NLS-1$
    private static final String cExtendSelectionByPageUpAction = "extendSelectionByPageUpAction"; //$NON-NLS-1$
    private static final String cExtendSelectionByPageDownAction = "extendSelectionByPageDownAction"; //$NON-NLS-1$
    private static final String cExtendSelectionByPageLeftAction = "extendSelectionByPageLeftAction"; //$NON-NLS-1$
    private static final String cExtendSelectionByPageRightAction = "extendSelectionByPageRightAction"; //$NON-NLS-1$
    private static final String cMoveToHomeAction = "homeAction"; //$NON-NLS-1$
    private static final String cMoveToEndAction = "endAction"; //$NON-NLS-1$
    private static final String cMoveToUpperLeftAction = "upperLeftAction"; //$NON-NLS-1$ 
    private static final String cMoveToLowerRightAction = "lowerRightAction"; //$NON-NLS-1$
    private static final String cExtendSelectionToHomeAction = "extendSelectionToHomeUpAction"; //$NON-NLS-1$
    private static final String cExtendSelectionToEndAction = "extendSelectionToEndDownAction"; //$NON-NLS-1$
    private static final String cExtendSelectionToUpperLeftAction = "extendSelectionToUpperLeft"; //$NON-NLS-1$
    private static final String cExtendSelectionToLowerRightAction = "extendSelectionToLowerRight"; //$NON-NLS-1$
    private static final String cMoveToLimitUpAction = "moveToLimitUpAction"; //$NON-NLS-1$
    private static final String cMoveToLimitDownAction = "moveToLimitDownAction"; //$NON-NLS-1$
    private static final String cMoveToLimitLeftAction = "moveToLimitLeftAction"; //$NON-NLS-1$
    private static final String cMoveToLimitRightAction = "moveToLimitRightAction"; //$NON-NLS-1$
    private static final String cExtendSelectionToLimitUpAction = "extendSelectionToLimitUpAction"; //$NON-NLS-1$
    private static final String cExtendSelectionToLimitDownAction = "extendSelectionToLimitDownAction"; //$NON-NLS-1$
    private static final String cExtendSelectionToLimitLeftAction = "extendSelectionToLimitLeftAction"; //$NON-NLS-1$
    private static final String cExtendSelectionToLimitRightAction = "extendSelectionToLimitRightAction"; //$NON-NLS-1$
    private static final String cBeginEditingSelectTextAction = "beginEditingSelectTextAction"; //$NON-NLS-1$

    /**
     * Null until wire and again after unwire; most selection and layout methods dereference it
     * without a check, so they are only usable while wired.
     */
    protected T projection;

    /**
     * The last grid selection that was set on this component.
     */
    protected MatrixGridUISelection lastMatrixGridSelection;

    protected boolean showBorder;

    /**
     * Only stored and returned here; starts true.
     */
    protected boolean isPaintingSelection = true;

    /**
     * Created once in the constructor and kept for the component's life; wire and unwire change
     * what they display, never the instances themselves.
     */
    protected MatrixGridScrollPane scrollPane;
    protected RowHeaderComponent rowHeader;
    protected ColumnHeaderComponent columnHeader;
    protected MatrixGridBodyComponent<T> body;

    /**
     * Never null: both the initializer and setSpreadsheetCoordinator fall back to a
     * SimpleCoordinator.
     */
    protected QMatrixGridComponent.QMatrixGridCoordinator coordinator = new SimpleCoordinator();
    /**
     * Null means no paging; the no-argument page break getters then return one break spanning the
     * whole body.
     */
    protected QMatrixGridPageFormat pageFormat;
    /**
     * Created on first use by getPageBreaks or replaced by setPrintInsetsProvider; clearPageBreaks
     * skips it while it is still null.
     */
    protected SpreadsheetPageCalculator pageBreaks;

    /**
     * The headers and body get this component before any projection exists; they receive their
     * axes and projection later, in wire.
     */
    public MatrixGridComponent(QMatrixGridComponent.Renderer<T> renderer) {
        this.renderer = renderer;
        setLayout(new BorderLayout());

        scrollPane = new MatrixGridScrollPane();
        // Blit mode copies the already painted pixels when the viewport scrolls and repaints only
        // the newly exposed strip.
        scrollPane.getViewport().setScrollMode(JViewport.BLIT_SCROLL_MODE);

        rowHeader = new RowHeaderComponent(this);
        columnHeader = new ColumnHeaderComponent(this);
        body = new MatrixGridBodyComponent<T>(this, renderer);

        scrollPane.setViewportView(body);
        scrollPane.setRowHeaderView(rowHeader);
        scrollPane.setColumnHeaderView(columnHeader);
        scrollPane.setName("GridScrollPane"); //$NON-NLS-1$

        // Any viewport change, including a scroll or a resize, is re-sent to every ScrollListener
        // in the inherited notifier with this grid as the source.
        scrollPane.getViewport().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                QMatrixGridComponent.ScrollListener[] listeners =
                        notifier.getListenerArray(QMatrixGridComponent.ScrollListener.class);
                for (final QMatrixGridComponent.ScrollListener listener : listeners) {
                    listener.scrollPositionChanged(MatrixGridComponent.this);
                }
            }
        });

        add(scrollPane, BorderLayout.CENTER);

        // Must run before anything calls getSelection, which dereferences selectionManager; this
        // call also hooks selectionListener onto the new manager.
        setSelectionManager(new ISelectionManager.SimpleSelectionManager());

        // Turning off focus traversal keys lets Tab and Shift+Tab arrive as key events, so the
        // input map can turn them into move right and move left instead of moving focus away.
        setFocusCycleRoot(true);
        setFocusable(true);
        setFocusTraversalKeysEnabled(false);

        // Both maps are replaced with new maps whose parent is the existing map, so bindings not
        // overridden here still resolve through the parent.
        installActionMap();
        installInputMap();

        setupContextMenus();
    }

    @Override
    protected void processKeyEvent(KeyEvent e) {
        // Key bindings run first in super; only a key no binding consumed, and which
        // KeyboardUtilities says begins an edit, goes to the cell view, so typing a character
        // starts editing the selected cell.
        super.processKeyEvent(e);
        if (!e.isConsumed() && KeyboardUtilities.shouldBeginEdit(e)) {
            handleInputEvent(e);
        }
    }

    protected void installInputMap() {
        // The new map sits in front of the WHEN_FOCUSED map, so these strokes act only while this
        // component has focus.
        InputMap imap = new InputMap();
        imap.setParent(getInputMap());
        setInputMap(WHEN_FOCUSED, imap);

        // Backspace and Delete share one action key, so both trigger the registry's delete action.
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0, false), "EditDelete"); //$NON-NLS-1$
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false), "EditDelete"); //$NON-NLS-1$
        // Enter moves down in a cell range or creates an item after a selected node; Shift+Enter
        // does the same upward or before.
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), cMoveDownOrCreateAfterAction);
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, java.awt.event.InputEvent.SHIFT_DOWN_MASK, false), cMoveUpOrCreateBeforeAction);
        // Tab and Shift+Tab share the keys of the right and left arrows, so both pairs behave the
        // same.
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, java.awt.event.InputEvent.SHIFT_DOWN_MASK, false), cMoveLeftAction);
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0, false), cMoveRightAction);
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, false), cMoveUpAction);
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, false), cMoveDownAction);
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0, false), cMoveLeftAction);
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0, false), cMoveRightAction);
        // Alt with an arrow jumps the selection to the limit in that direction.
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, java.awt.event.InputEvent.ALT_DOWN_MASK, false), cMoveToLimitUpAction);
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, java.awt.event.InputEvent.ALT_DOWN_MASK, false), cMoveToLimitDownAction);
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, java.awt.event.InputEvent.ALT_DOWN_MASK, false), cMoveToLimitLeftAction);
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, java.awt.event.InputEvent.ALT_DOWN_MASK, false), cMoveToLimitRightAction);
        // The reorder mask maps left and up to the same move-up action and right and down to
        // move-down.
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyboardUtilities.cReorderSelectionKeyMask, false), "EditMoveUp"); //$NON-NLS-1$
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyboardUtilities.cReorderSelectionKeyMask, false), "EditMoveDown"); //$NON-NLS-1$
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyboardUtilities.cReorderSelectionKeyMask, false), "EditMoveUp"); //$NON-NLS-1$
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyboardUtilities.cReorderSelectionKeyMask, false), "EditMoveDown"); //$NON-NLS-1$
        // Shift with an arrow grows the selection instead of moving it, since those actions pass
        // true for extend.
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, java.awt.event.InputEvent.SHIFT_DOWN_MASK, false), cExtendSelectionUpAction);
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, java.awt.event.InputEvent.SHIFT_DOWN_MASK, false), cExtendSelectionDownAction);
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, java.awt.event.InputEvent.SHIFT_DOWN_MASK, false), cExtendSelectionLeftAction);
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, java.awt.event.InputEvent.SHIFT_DOWN_MASK, false), cExtendSelectionRightAction);
        // The masks are added, which gives the same value as OR because each mask has its own bit;
        // Shift+Alt with an arrow extends to the limit.
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, java.awt.event.InputEvent.SHIFT_DOWN_MASK + java.awt.event.InputEvent.ALT_DOWN_MASK, false), cExtendSelectionToLimitUpAction);
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, java.awt.event.InputEvent.SHIFT_DOWN_MASK + java.awt.event.InputEvent.ALT_DOWN_MASK, false), cExtendSelectionToLimitDownAction);
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, java.awt.event.InputEvent.SHIFT_DOWN_MASK + java.awt.event.InputEvent.ALT_DOWN_MASK, false), cExtendSelectionToLimitLeftAction);
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, java.awt.event.InputEvent.SHIFT_DOWN_MASK + java.awt.event.InputEvent.ALT_DOWN_MASK, false), cExtendSelectionToLimitRightAction);
        // Home and End move, Alt+Home and Alt+End go to the upper-left or lower-right corner, and
        // Shift variants extend.
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0, false), cMoveToHomeAction);
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_END, 0, false), cMoveToEndAction);
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, java.awt.event.InputEvent.ALT_DOWN_MASK, false), cMoveToUpperLeftAction);
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_END, java.awt.event.InputEvent.ALT_DOWN_MASK, false), cMoveToLowerRightAction);
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, java.awt.event.InputEvent.SHIFT_DOWN_MASK, false), cExtendSelectionToHomeAction);
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_END, java.awt.event.InputEvent.SHIFT_DOWN_MASK, false), cExtendSelectionToEndAction);
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, java.awt.event.InputEvent.SHIFT_DOWN_MASK + java.awt.event.InputEvent.ALT_DOWN_MASK, false), cExtendSelectionToUpperLeftAction);
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_END, java.awt.event.InputEvent.SHIFT_DOWN_MASK + java.awt.event.InputEvent.ALT_DOWN_MASK, false), cExtendSelectionToLowerRightAction);
        // Page Up and Page Down move vertically by a page; with Alt they move horizontally, and
        // Shift makes each of them extend.
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0, false), cPageUpAction);
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0, false), cPageDownAction);
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, java.awt.event.InputEvent.ALT_DOWN_MASK, false), cPageLeftAction);
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, java.awt.event.InputEvent.ALT_DOWN_MASK, false), cPageRightAction);
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, java.awt.event.InputEvent.SHIFT_DOWN_MASK, false), cExtendSelectionByPageUpAction);
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, java.awt.event.InputEvent.SHIFT_DOWN_MASK, false), cExtendSelectionByPageDownAction);
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, java.awt.event.InputEvent.SHIFT_DOWN_MASK + java.awt.event.InputEvent.ALT_DOWN_MASK, false), cExtendSelectionByPageLeftAction);
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, java.awt.event.InputEvent.SHIFT_DOWN_MASK + java.awt.event.InputEvent.ALT_DOWN_MASK, false), cExtendSelectionByPageRightAction);
        // Ctrl+Enter and F2 both begin editing through handleInputEvent with no event.
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, java.awt.event.InputEvent.CTRL_DOWN_MASK, false), cBeginEditingSelectTextAction);
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0, false), cBeginEditingSelectTextAction);
        // The three false arguments mean the strokes fire on key press, not on release.
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, java.awt.event.InputEvent.CTRL_DOWN_MASK, false), "EditCopy"); //$NON-NLS-1$
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, java.awt.event.InputEvent.CTRL_DOWN_MASK, false), "EditCut"); //$NON-NLS-1$
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, java.awt.event.InputEvent.CTRL_DOWN_MASK, false), "EditPaste"); //$NON-NLS-1$
    }

    protected void installActionMap() {
        // As with the input map, the parent keeps inherited actions reachable for keys not put
        // here.
        ActionMap amap = new ActionMap();
        amap.setParent(getActionMap());
        setActionMap(amap);

        // Editing actions come from ActionRegistry and are bound to this component, so they act on
        // this grid's selection.
        amap.put("EditDelete", ActionRegistry.instance().getAction("EditDelete", this)); //$NON-NLS-1$ //$NON-NLS-2$
        amap.put("EditMoveUp", ActionRegistry.instance().getAction("EditMoveUp", this)); //$NON-NLS-1$ //$NON-NLS-2$
        amap.put("EditMoveDown", ActionRegistry.instance().getAction("EditMoveDown", this)); //$NON-NLS-1$ //$NON-NLS-2$
        amap.put("EditCopy", ActionRegistry.instance().getAction("EditCopy", this)); //$NON-NLS-1$
        amap.put("EditCut", ActionRegistry.instance().getAction("EditCut", this)); //$NON-NLS-1$
        amap.put("EditPaste", ActionRegistry.instance().getAction("EditPaste", this)); //$NON-NLS-1$

        // Enter does different things by selection kind: a full cell range moves down one cell, a
        // node range creates one new item inside an undoable perform step, and any other selection
        // does nothing.
        amap.put(cMoveDownOrCreateAfterAction, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (getSpreadsheetSelection() instanceof QInternalFullProjectionCellRange) {
                    getSelectionHandler().moveSelectionByOne(Direction.cDown, false);
                } else if (getSpreadsheetSelection() instanceof QInternalProjectionNodeRange) {
                    perform(com.sytalin.ui.internal.spreadsheet.Messages.getString("SpreadsheetComponent1"), new VoidOperation() { //$NON-NLS-1$
                                public void execute() {
                                    // The false argument here and true in the Shift+Enter action
                                    // are the only difference between creating after and before; a
                                    // null result means nothing was created.
                                    List<? extends QItem> nodes =
                                            ((QInternalProjectionNodeRange) getSpreadsheetSelection()).createItem(
                                                    false, 1);
                                    if (nodes != null) {
                                        // The first created node replaces the selection, since
                                        // !first is false for it, and each later node is added to
                                        // it.
                                        boolean first = true;
                                        for (QNode node : nodes) {
                                            if (first
                                                    && projection.getAxisOf(node) == projection.getPageAxis()) {
                                                // for page axis; selection needs to tell the axis about
                                                // it too..
                                                ((QInternalProjectionPageAxis) projection.getPageAxis())
                                                        .setSelectedItem((QInternalItem) node);
                                            }
                                            selectNode(node, !first, true);
                                            first = false;
                                        }
                                    }
                                }
                            });
                }
            }
        });
        // Mirrors the Enter action, but creates with true and skips the page-axis step, so the
        // page axis is not told about an item created before.
        amap.put(cMoveUpOrCreateBeforeAction, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (getSpreadsheetSelection() instanceof QInternalFullProjectionCellRange) {
                    getSelectionHandler().moveSelectionByOne(Direction.cUp, false);
                } else if (getSpreadsheetSelection() instanceof QInternalProjectionNodeRange) {
                    perform(com.sytalin.ui.internal.spreadsheet.Messages.getString("SpreadsheetComponent1"), new VoidOperation() { //$NON-NLS-1$
                                public void execute() {
                                    List<? extends QItem> nodes =
                                            ((QInternalProjectionNodeRange) getSpreadsheetSelection())
                                                    .createItem(true, 1);
                                    if (nodes != null) {
                                        boolean first = true;
                                        for (QNode node : nodes) {
                                            selectNode(node, !first, true);
                                            first = false;
                                        }
                                    }
                                }
                            });
                }
            }
        });
        // Each move action asks getSelectionHandler for a fresh handler, so it always acts on the
        // selection current at key press; false means move rather than extend.
        amap.put(cMoveUpAction, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                getSelectionHandler().moveSelectionByOne(Direction.cUp, false);
            }
        });
        amap.put(cMoveDownAction, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                getSelectionHandler().moveSelectionByOne(Direction.cDown, false);
            }
        });
        amap.put(cMoveLeftAction, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                getSelectionHandler().moveSelectionByOne(Direction.cLeft, false);
            }
        });
        amap.put(cMoveRightAction, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                getSelectionHandler().moveSelectionByOne(Direction.cRight, false);
            }
        });

        // Page moves step by a whole page in the given direction instead of by one cell.
        amap.put(cPageUpAction, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                getSelectionHandler().moveSelectionByPage(Direction.cUp, false);
            }
        });
        amap.put(cPageDownAction, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                getSelectionHandler().moveSelectionByPage(Direction.cDown, false);
            }
        });
        amap.put(cPageLeftAction, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                getSelectionHandler().moveSelectionByPage(Direction.cLeft, false);
            }
        });
        amap.put(cPageRightAction, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                getSelectionHandler().moveSelectionByPage(Direction.cRight, false);
            }
        });

        // Home and End moves go to the start or end as MatrixGridSelectionHandler defines them.
        amap.put(cMoveToHomeAction, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                getSelectionHandler().moveSelectionToHome(false);
            }
        });
        amap.put(cMoveToEndAction, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                getSelectionHandler().moveSelectionToEnd(false);
            }
        });

        // Limit moves jump as far as possible in one direction.
        amap.put(cMoveToLimitUpAction, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                getSelectionHandler().moveSelectionToLimits(Direction.cUp, false);
            }
        });
        amap.put(cMoveToLimitDownAction, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                getSelectionHandler().moveSelectionToLimits(Direction.cDown, false);
            }
        });
        amap.put(cMoveToLimitLeftAction, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                getSelectionHandler().moveSelectionToLimits(Direction.cLeft, false);
            }
        });
        amap.put(cMoveToLimitRightAction, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                getSelectionHandler().moveSelectionToLimits(Direction.cRight, false);
            }
        });

        // The extend actions are the move actions with true, which keeps the anchor and grows the
        // selection.
        amap.put(cExtendSelectionUpAction, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                getSelectionHandler().moveSelectionByOne(Direction.cUp, true);
            }
        });
        amap.put(cExtendSelectionDownAction, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                getSelectionHandler().moveSelectionByOne(Direction.cDown, true);
            }
        });
        amap.put(cExtendSelectionLeftAction, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                getSelectionHandler().moveSelectionByOne(Direction.cLeft, true);
            }
        });
        amap.put(cExtendSelectionRightAction, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                getSelectionHandler().moveSelectionByOne(Direction.cRight, true);
            }
        });

        amap.put(cExtendSelectionByPageUpAction, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                getSelectionHandler().moveSelectionByPage(Direction.cUp, true);
            }
        });
        amap.put(cExtendSelectionByPageDownAction, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                getSelectionHandler().moveSelectionByPage(Direction.cDown, true);
            }
        });
        amap.put(cExtendSelectionByPageLeftAction, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                getSelectionHandler().moveSelectionByPage(Direction.cLeft, true);
            }
        });
        amap.put(cExtendSelectionByPageRightAction, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                getSelectionHandler().moveSelectionByPage(Direction.cRight, true);
            }
        });

        amap.put(cExtendSelectionToHomeAction, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                getSelectionHandler().moveSelectionToHome(true);
            }
        });
        amap.put(cExtendSelectionToEndAction, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                getSelectionHandler().moveSelectionToEnd(true);
            }
        });

        amap.put(cExtendSelectionToLimitUpAction, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                getSelectionHandler().moveSelectionToLimits(Direction.cUp, true);
            }
        });
        amap.put(cExtendSelectionToLimitDownAction, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                getSelectionHandler().moveSelectionToLimits(Direction.cDown, true);
            }
        });
        amap.put(cExtendSelectionToLimitLeftAction, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                getSelectionHandler().moveSelectionToLimits(Direction.cLeft, true);
            }
        });
        amap.put(cExtendSelectionToLimitRightAction, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                getSelectionHandler().moveSelectionToLimits(Direction.cRight, true);
            }
        });

        // The first argument picks the corner, true for upper-left and false for lower-right; the
        // second says whether to extend.
        amap.put(cMoveToUpperLeftAction, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                getSelectionHandler().moveSelectionCorner(true, false);
            }
        });
        amap.put(cMoveToLowerRightAction, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                getSelectionHandler().moveSelectionCorner(false, false);
            }
        });

        amap.put(cExtendSelectionToUpperLeftAction, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                getSelectionHandler().moveSelectionCorner(true, true);
            }
        });
        amap.put(cExtendSelectionToLowerRightAction, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                getSelectionHandler().moveSelectionCorner(false, true);
            }
        });

        // A null event tells the cell view that editing starts from a command, not from a typed
        // key.
        amap.put(cBeginEditingSelectTextAction, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                handleInputEvent(null);
            }
        });
    }

    /**
     * When no view matches the selection, the event is silently dropped.
     */
    protected void handleInputEvent(InputEvent event) {
        findViewForSelection().ifPresent(view -> view.handleInputEvent(event));
    }

    /**
     * Picks the view that owns the selection: node ranges and descriptor selections go to
     * whichever header's axis holds their category, and cell ranges go to the body. A node whose
     * category is on neither the row nor the column axis, such as one on the page axis, gives an
     * empty result, as does any other selection kind.
     */
    public Optional<AbstractCellComponent<?>> findViewForSelection() {
        QInternalProjectionRange spreadsheetSelection = getSpreadsheetSelection();
        if (spreadsheetSelection instanceof QInternalProjectionNodeRange) {
            QCategory node =
                    ((QInternalProjectionNodeRange) spreadsheetSelection).getTargetStartNode().getCategory();
            if (projection.getRowAxis().getCategories().contains(node)) {
                return Optional.of(rowHeader);
            } else if (projection.getColumnAxis().getCategories().contains(node)) {
                return Optional.of(columnHeader);
            }
        } else if (spreadsheetSelection instanceof QItemDescriptorSelection) {
            QCategory category =
                    ((QItemDescriptorSelection) spreadsheetSelection).getTargetItemDescriptor().getItem()
                            .getCategory();
            if (projection.getRowAxis().getCategories().contains(category)) {
                return Optional.of(rowHeader);
            } else if (projection.getColumnAxis().getCategories().contains(category)) {
                return Optional.of(columnHeader);
            }
        } else if (spreadsheetSelection instanceof QInternalProjectionCellRange) {
            return Optional.of(body);
        }
        return Optional.empty();
    }

    /**
     * Null while unwired.
     */
    public T getProjection() {
        return projection;
    }

    /**
     * Presses that reach the scroll pane take focus and clear the selection; the listener is only
     * attached between wire and unwire, while projection is set for clearSelection.
     */
    private MouseListener scrollPaneMouseListener = new MouseAdapter() {
        public void mousePressed(MouseEvent e) {
            grabFocus();
            clearSelection();
        }
    };

    /**
     * The projection must be stored before the headers are wired, because projection() reads the
     * field; sheetChanged comes last so header visibility and layout match the new projection.
     */
    public void wire(T projection) {
        this.projection = projection;
        projection.addListener(projectionListener);
        projection.getRowAxis().addListener(axisListener);
        projection.getColumnAxis().addListener(axisListener);

        rowHeader.wireToViewLayer(projection().getRowAxis());
        columnHeader.wireToViewLayer(projection().getColumnAxis());
        body.wireToViewLayer(projection);

        scrollPane.addMouseListener(scrollPaneMouseListener);

        sheetChanged();
    }

    /**
     * Views are unwired in the reverse order of wire; the listeners come off only when a
     * projection is set, and afterwards projection is null until the next wire.
     */
    public void unwire() {
        body.unwireFromViewLayer();
        columnHeader.unwireFromViewLayer();
        rowHeader.unwireFromViewLayer();

        scrollPane.removeMouseListener(scrollPaneMouseListener);

        if (projection != null) {
            projection.removeListener(projectionListener);
            projection.getRowAxis().removeListener(axisListener);
            projection.getColumnAxis().removeListener(axisListener);
        }
        projection = null;
    }

    public MatrixGridBodyComponent<T> getBody() {
        return body;
    }

    public ColumnHeaderComponent getColumnHeader() {
        return columnHeader;
    }

    public MatrixGridComponent<T> getComponent() {
        return this;
    }

    public RowHeaderComponent getRowHeader() {
        return rowHeader;
    }

    public MatrixGridScrollPane getScrollPane() {
        return scrollPane;
    }

    /**
     * The outline and border settings are stored on the scroll pane; this component only forwards
     * them.
     */
    public boolean isPaintOutline() {
        return scrollPane.isPaintOutline();
    }

    public void setPaintOutline(boolean flag) {
        scrollPane.setPaintOutline(flag);
    }

    public boolean isShowBorder(Direction direction) {
        return scrollPane.isShowBorder(direction);
    }

    public void setShowBorder(Direction direction, boolean show) {
        scrollPane.setShowBorder(direction, show);
    }

    /**
     * Sets the same opacity on both header viewports, the main viewport and the scroll pane, so
     * with false whatever lies behind the grid shows through all of them.
     */
    public void setPaintBackground(boolean b) {
        scrollPane.getColumnHeader().setOpaque(b);
        scrollPane.getRowHeader().setOpaque(b);
        scrollPane.getViewport().setOpaque(b);
        scrollPane.setOpaque(b);
    }

    /**
     * Re-sends the manager's before and after events with this grid as the source, so outside
     * listeners see the grid and never the manager.
     */
    private final IHasSelection.Listener selectionListener = new IHasSelection.ListenerAdapter() {
        public void selectionWillChange(IHasSelection source,
                ISelection selection) {
            IHasSelection.Listener[] listeners =
                    notifier.getListenerArray(IHasSelection.Listener.class);
            for (final IHasSelection.Listener listener : listeners) {
                listener.selectionWillChange(MatrixGridComponent.this, selection);
            }
        };

        public void selectionDidChange(IHasSelection source,
                ISelection selection) {
            IHasSelection.Listener[] listeners =
                    notifier.getListenerArray(IHasSelection.Listener.class);
            for (final IHasSelection.Listener listener : listeners) {
                listener.selectionDidChange(MatrixGridComponent.this, selection);
            }
        };
    };

    /**
     * A null manager becomes a new SimpleSelectionManager, and selectionListener moves from the
     * old manager to the new one; no selection is copied across.
     */
    public void setSelectionManager(ISelectionManager manager) {
        if (manager == null) {
            manager = new ISelectionManager.SimpleSelectionManager();
        }

        if (selectionManager != null) {
            selectionManager.removeListener(selectionListener);
        }
        selectionManager = manager;
        if (selectionManager != null) {
            selectionManager.addListener(selectionListener);
        }
    }

    /**
     * Set by the constructor and never null afterwards.
     */
    protected ISelectionManager selectionManager;

    /**
     * Skips only when the selection is equal and this component is current; when hasSelection is
     * false an equal selection is stored again so the context update still runs. Only a
     * MatrixGridUISelection updates lastMatrixGridSelection and triggers the deferred scroll to
     * its start.
     */
    public void setCurrentSelection(ISelection selection) {
        if (!ObjectUtilities.equals(getSelection(), selection) || !hasSelection()) {
            selectionManager.setCurrentSelection(selection);

            if (selection instanceof MatrixGridUISelection) {
                lastMatrixGridSelection = (MatrixGridUISelection) selection;
                if (!manualSelectionScroll) {
                    scrollSelectionToVisible(true);
                }
            }
            actionContextChanged();
        }
    }

    /**
     * May hold any ISelection, not only grid selections.
     */
    public ISelection getSelection() {
        return selectionManager.getSelection();
    }

    /**
     * Repaints whenever this component becomes or stops being the current context, the state
     * hasSelection reads.
     */
    public void didGainCurrent(IActionContextParent parent) {
        repaint();
    }

    public void willLoseCurrent(IActionContextParent parent) {
        repaint();
    }

    /**
     * Adaptable Implementation; methods pull top level adaptable info from selection, if there
     * is one.
     */
    public Set<Class<?>> getAllInterfaces() {
        // Union of this component's own interfaces and those of the current selection, if any.
        Set<Class<?>> set = AdaptableUtilities.defaultGetAllInterfaces(this);
        ISelection s = getSelection();
        if (s != null) {
            set.addAll(s.getAllInterfaces());
        }
        return set;
    }

    /**
     * The selection is asked first, and the component's defaults answer only when there is no
     * selection or it returns null.
     */
    public <I> I getInterface(Class<I> clazz) {
        I i = null;
        ISelection s = getSelection();
        if (s != null) {
            i = s.getInterface(clazz);
        }
        if (i == null) {
            return AdaptableUtilities.defaultGetInterface(this, clazz);
        }
        return i;
    }

    /**
     * Revalidates this component and the scroll pane, then repaints.
     */
    protected void relayout() {
        revalidate();
        scrollPane.revalidate();
        repaint();
    }

    public boolean isShowSelectionOnly() {
        return false;
    }

    /**
     * Before any grid selection was stored, returns a new empty-range selection on each call, so
     * callers must not rely on getting the same object twice.
     */
    public MatrixGridUISelection getMatrixGridUISelection() {
        if (lastMatrixGridSelection != null) {
            return lastMatrixGridSelection;
        }
        return new MatrixGridUISelection(this, projection.createEmptyRange());
    }

    /**
     * A spanning selection is tested first because it is also a MatrixGridUISelection and would
     * otherwise take the second branch; it returns only the part for this projection. Any other
     * selection is adapted to a range, and a range missing or belonging to another projection
     * becomes an empty range of ours, or null while unwired.
     */
    public QInternalProjectionRange getSpreadsheetSelection() {
        ISelection selection = getSelection();
        if (selection instanceof SpanningMatrixGridUISelection) {
            return ((SpanningMatrixGridUISelection) selection).getSpreadsheetSelection(projection);
        } else if (selection instanceof MatrixGridUISelection) {
            return ((MatrixGridUISelection) selection).getSelectedProjectionRange();
        } else {
            QInternalProjectionRange s = null;
            if (selection != null) {
                s = selection.getInterface(QInternalProjectionRange.class);
            }

            if (s == null || s.getProjection() != projection) {
                if (projection != null) {
                    s = (QInternalProjectionRange) projection.createEmptyRange();
                } else {
                    s = null;
                }
            }
            return s;
        }
    }

    /**
     * Category selections go through setSelection, and _setSelection never requests focus for
     * them.
     */
    public void selectCategory(QCategory category) {
        setSelection(QInternalProjectionCategory.cFactory.create(projection, category), true);
    }

    public boolean isPaintingSelection() {
        return isPaintingSelection;
    }

    public void setIsPaintingSelection(boolean paint) {
        isPaintingSelection = paint;
    }

    /**
     * Builds a new handler from the current grid selection on every call; nothing is cached.
     */
    public MatrixGridSelectionHandler getSelectionHandler() {
        return MatrixGridSelectionHandler.handlerForSelection(getMatrixGridUISelection(), this);
    }

    /**
     * With no parent context the grid always counts as holding the selection; otherwise only while
     * the parent reports this component as its current context.
     */
    public boolean hasSelection() {
        // our selection is current if our parent context is null or if we are the current context
        if (parentContext == null || parentContext.isCurrentContext(this)) {
            return true;
        }
        return false;
    }

    /**
     * Goes through setSelection, so it may request focus; compare the protected clearSelection,
     * which builds its empty range through QInternalProjectionEmptyRange.
     */
    public void clearSelection() {
        setSelection(new MatrixGridUISelection(this, projection.createEmptyRange()), true);
    }

    /**
     * False while unwired; otherwise the matrix decides.
     */
    public boolean canInsertCategory() {
        if (getProjection() == null) {
            return false;
        }
        return ((getProjection().getMatrix()).canAddCategory());
    }

    /**
     * Narrows the field to the internal interface that the creation and range methods below need.
     */
    protected QInternalProjection projection() {
        return (QInternalProjection) projection;
    }

    /**
     * With a category selected, the new category is created next to or inside it as inside says;
     * otherwise the matrix creates a free category. The new category is then selected either way.
     */
    public void doInsertCategory(boolean inside) {
        QInternalCategory category = null;

        QInternalProjectionCategory categorySelection =
                getMatrixGridUISelection().getInterface(
                        QInternalProjectionCategory.class);

        if (categorySelection != null) {
            category = projection().createCategory(categorySelection.getCategory(), inside);
        } else {
            category = projection().getMatrix().createCategory();
        }

        setSelection(QInternalProjectionCategory.cFactory.create(getProjection(), category), true);
    }

    // Non-public version of this call
    protected void clearSelection(boolean notify) {
        // The notify flag is passed on to _setSelection.
        _setSelection(new MatrixGridUISelection(this, QInternalProjectionEmptyRange.cFactory.createEmpty(projection)),
                notify);
    }

    /**
     * Sets the selection to the entire table.
     */
    public void selectAllCells() {
        // Spans every leaf: with 10 row leaves and 4 column leaves it selects from (0,0) to (9,3).
        // An empty axis gives an end index of -1, which is passed on unchanged.
        int rowSize = projection.getRowAxis().getLeafItemCount();
        int colSize = projection.getColumnAxis().getLeafItemCount();

        selectCells(0, 0, rowSize - 1, colSize - 1);
    }

    /**
     * When either axis syncs several views, spanning cell selections are used, and adding extends
     * only an existing SpanningCellSelection. Otherwise adding extends only a full cell range, and
     * every other case starts a new one-cell range at the offsets.
     */
    public void selectCell(RowColumn offsets, boolean addToSelection) {
        if (projection().getRowAxis().getSynchronizer().isSynchronizingMulipleViews()
                || projection().getColumnAxis().getSynchronizer().isSynchronizingMulipleViews()) {
            if (addToSelection
                    && getMatrixGridUISelection() instanceof SpanningCellSelection) {

                SpanningCellSelection selection =
                        (SpanningCellSelection) getMatrixGridUISelection();
                selection = selection.createViaSelectCell(this, offsets);
                _setSelection(selection, true);
            } else {
                SpanningCellSelection selection = new SpanningCellSelection(this, offsets);
                _setSelection(selection, true);
            }
        } else {
            if (addToSelection
                    && getSpreadsheetSelection() instanceof QInternalFullProjectionCellRange) {
                _setSelection(((QInternalFullProjectionCellRange) getSpreadsheetSelection()).createViaSelection(offsets),
                        true);
            } else {
                _setSelection(projection()
                        .createCellRange(offsets.row, offsets.column), true);
            }
        }
    }

    /**
     * The first call anchors a one-cell range at the start corner and the second extends it to the
     * end corner, so the order of the two calls matters.
     */
    public void selectCells(int rowStart, int columnStart, int rowEnd, int columnEnd) {
        selectCell(new RowColumn(rowStart, columnStart), false);
        selectCell(new RowColumn(rowEnd, columnEnd), true);
    }

    public void selectDescriptor(final QAxisNode<? extends QItem> axisNode, final String descriptor) {
        selectDescriptor(axisNode, descriptor, false);
    }

    /**
     * Adding to a descriptor selection only extends it when the target is in the same category and
     * has the same descriptor string; if either differs, the selection is left as it was. Without
     * add, or when the current selection is no descriptor selection, a new descriptor range
     * replaces it.
     */
    public void selectDescriptor(QAxisNode<? extends QItem> axisNode, final String descriptor,
            boolean addToSelection) {
        if (addToSelection && getSpreadsheetSelection() instanceof QItemDescriptorSelection) {
            QItemDescriptorSelection ids = (QItemDescriptorSelection) getSpreadsheetSelection();
            QCategory selectionCategory = ids.getTargetItemDescriptor().getItem().getCategory();
            QCategory targetCategory = ((QItem) axisNode.getNode()).getCategory();
            if (targetCategory == selectionCategory) { // only if the target item descriptor is the
                                                       // same category ...
                if (ids.getTargetItemDescriptor().getDescriptor().equals(descriptor)) {
                    _setSelection(ids.createViaSelection(QInternalItemDescriptor.cFactory.create(axisNode,
                            descriptor)),
                            true);
                }
            }
        } else {
            setSelection(projection.createItemDescriptorRange(axisNode, descriptor), true);
        }
    }

    /**
     * Uses the node's first instance on its axis; nodes on any other kind of axis, or calls while
     * unwired, change nothing.
     */
    public void selectNode(QNode node, boolean addToSelection, boolean selected) {
        QProjection projection = getProjection();
        if (projection != null) {
            QCategoryAxis axis = projection.getAxisOf(node);
            if (axis instanceof QProjectionPageAxis || axis instanceof QProjectionRowColumnAxis) {
                selectNode(QInternalAxisNode.cFactory.createFirstInstance(axis, node),
                        addToSelection, selected);
            }
        }
    }

    /**
     * A null axis node or a node without a category clears the selection; nodes not on a page or
     * row-column axis are ignored. When the node's row-column axis syncs several views, spanning
     * node selections are used; otherwise adding extends an existing node range and any other case
     * starts a new one.
     */
    public void selectNode(QAxisNode<? extends QNode> axisNode, boolean addToSelection,
            boolean selected) {
        if (axisNode != null && axisNode.getNode().getCategory() != null) {

            if (axisNode.getAxis() instanceof QProjectionPageAxis
                    || axisNode.getAxis() instanceof QProjectionRowColumnAxis) {

                QNode node = axisNode.getNode();
                QInternalProjectionRowColumnAxis axis =
                        (QInternalProjectionRowColumnAxis) projection.getRowColumnAxis(node);

                if (axis != null && axis.getSynchronizer().isSynchronizingMulipleViews()) {

                    if (addToSelection
                            && getMatrixGridUISelection() instanceof SpanningNodeSelection
                            && getSpreadsheetSelection() != null
                            && getSpreadsheetSelection() instanceof QInternalProjectionNodeRange) {

                        _setSelection(((SpanningNodeSelection) getMatrixGridUISelection()).createViaSelectNode(
                                axisNode, addToSelection, selected, this), true);

                    } else {
                        _setSelection(new SpanningNodeSelection(this, axisNode, projection), true);
                    }

                } else {

                    if (addToSelection && getSpreadsheetSelection() != null
                            && getSpreadsheetSelection() instanceof QInternalProjectionNodeRange) {
                        _setSelection(((QInternalProjectionNodeRange) getSpreadsheetSelection()).createViaSelection(
                                axisNode, true, selected),
                                true);
                    } else {
                        _setSelection(
                                (QInternalProjectionRange) projection.createNodeRange(axisNode),
                                true);
                    }
                }
            }
        } else {
            clearSelection();
        }
    }

    /**
     * Adds first and then last when the current node range has nothing in this category. With a
     * range there, it extends to whichever end lies farther from the anchor among the anchor's
     * siblings, for example anchor 3, first 1 and last 6 give distances 2 and 3, so last. A tie
     * picks last, and nothing changes when the anchor and first have different parents.
     */
    public void selectNodeRange(QAxisNode<? extends QNode> first, QAxisNode<? extends QNode> last,
            boolean addToSelection, boolean selected) {
        if (addToSelection && getSpreadsheetSelection() != null
                && getSpreadsheetSelection() instanceof QInternalProjectionNodeRange) {
            QNode firstNode = first.getNode();
            QNode lastNode = last.getNode();
            QNodeSelectionRange range =
                    ((QInternalProjectionNodeRange) getSpreadsheetSelection()).getRangeFor(firstNode.getCategory());

            if (range == null) {

                QInternalProjectionNodeRange spreadsheetSelection =
                        ((QInternalProjectionNodeRange) getSpreadsheetSelection()).createViaSelection(
                                firstNode, true, selected);
                _setSelection(spreadsheetSelection.createViaSelection(
                        lastNode, true, selected), true);
            } else {
                QNode anchorParent = range.anchor().getParent();
                if (anchorParent == firstNode.getParent()) {
                    int indexOfAnchor = anchorParent.getChildren().indexOf(range.anchor());
                    int indexOfFirst = anchorParent.getChildren().indexOf(firstNode);
                    int indexOfLast = anchorParent.getChildren().indexOf(lastNode);

                    QNode farthestNode = Math.abs(indexOfFirst - indexOfAnchor) > Math
                            .abs(indexOfLast - indexOfAnchor) ? firstNode : lastNode;

                    _setSelection(((QInternalProjectionNodeRange) getSpreadsheetSelection()).createViaSelection(
                            farthestNode, true, selected), true);
                }
            }
        } else {
            // Without add, the new range anchors at first and is extended to last.
            QInternalProjectionNodeRange newSelection =
                    (QInternalProjectionNodeRange) projection.createNodeRange(first);
            _setSelection(
                    newSelection.createViaSelection(last, true, selected),
                    true);
        }
    }

    /**
     * A null selection is ignored; any other must be a MatrixGridUISelection or the cast fails.
     */
    public void setSelection(QMatrixViewSelection newSelection, boolean notify) {
        if (newSelection != null) {
            _setSelection((MatrixGridUISelection) newSelection, notify);
        }
    }

    /**
     * Other grids covered by a spanning selection only get setCurrentSelection, so they neither
     * pass it on again nor take focus. This grid then takes focus unless the selection belongs to
     * another grid, is a category selection, or is a node range on the page axis.
     */
    private void _setSelection(MatrixGridUISelection selection, boolean notify) {
        // a spanning selection is also passed on to the other spreadsheets it covers
        if (selection instanceof SpanningMatrixGridUISelection) {
            for (QMatrixGridComponent<?> comp : ((SpanningMatrixGridUISelection) selection).getSpreadsheets()) {
                if (comp != this) {
                    comp.setCurrentSelection(selection);
                }
            }
        }

        setCurrentSelection(selection);
        if (selection.matrixGridComponent == this
                && !(selection.getSelectedProjectionRange() instanceof QInternalProjectionCategory)
                && (!(selection.getSelectedProjectionRange() instanceof QInternalProjectionNodeRange) || projection
                        .getAxisOf(((QInternalProjectionNodeRange) selection.getSelectedProjectionRange())
                                .getTarget()
                                .getNode()) != projection.getPageAxis())) {
            // don't grab focus when we're just setting the selection in the page axis.
            requestFocus();
        }
    }

    /**
     * A projection synchronized on an axis needs a spanning selection so the other grids follow;
     * otherwise the range is wrapped for this grid alone.
     */
    private void _setSelection(QInternalProjectionRange selection, boolean notify) {
        if (selection.getProjection().isSynchronizedOnAxis()) {
            _setSelection(SpanningMatrixGridUISelection.create(this, selection), notify);
        } else {
            _setSelection(new MatrixGridUISelection(this, selection), notify);
        }
    }

    public void setSelection(QProjectionRange select, boolean notify) {
        _setSelection((QInternalProjectionRange) select, notify);
    }

    /**
     * This and the next two methods act only on a node range and replace it with the variant its
     * create method returns; any other selection is left alone.
     */
    public void setCellsOnly(boolean flag) {
        if (getSpreadsheetSelection() instanceof QInternalProjectionNodeRange) {
            _setSelection(((QInternalProjectionNodeRange) getSpreadsheetSelection()).createViaSettingCellsOnly(flag),
                    true);
        }
    }

    public void setNodesOnly() {
        if (getSpreadsheetSelection() instanceof QInternalProjectionNodeRange) {
            _setSelection(((QInternalProjectionNodeRange) getSpreadsheetSelection()).createViaSettingNodesOnly(), true);
        }
    }

    public void setNoDescendants() {
        if (getSpreadsheetSelection() instanceof QInternalProjectionNodeRange) {
            _setSelection(((QInternalProjectionNodeRange) getSpreadsheetSelection()).createViaSettingIncludesDescendants(false),
                    true);
        }
    }

    public boolean canSelectNone() {
        return getMatrixGridUISelection().canSelectNone();
    }

    /**
     * Read by setCurrentSelection; while true, new selections are not scrolled into view.
     */
    boolean manualSelectionScroll = false;

    /** True while the mouse drags a cell selection out. */
    boolean inDragSelection = false;

    /**
     * Only stored here; nothing in this class reads it back except the getter.
     */
    public void setInDragSelection(boolean dragging) {
        inDragSelection = dragging;
    }

    /** A drag selection notifies its final range once, on release. */
    public boolean isInDragSelection() {
        return inDragSelection;
    }

    /**
     * True if we're not supposed to automatically scroll our selections as they are set in this
     * component.
     */
    public void setManualSelectionScroll(boolean useManualScrolling) {
        manualSelectionScroll = useManualScrolling;
    }

    /**
     * Are we set to manually scroll to selections as they are set in this component? Defaults to
     * false (i.e., we don't).
     */
    public boolean isManualSelectionScroll() {
        return manualSelectionScroll;
    }

    /**
     * Scrolls the selection to visible. If target is true, scrolls to the starting end of the
     * selection; if target is false, scrolls to
     * the other end of the selection.
     */
    public void scrollSelectionToVisible(final boolean target) {
        // The work is deferred with invokeLater, so it reads the selection at run time, not at
        // call time, and checks projection again since unwire may have happened meanwhile. Cell
        // ranges scroll the body; node and descriptor selections scroll the header of their axis.
        Runnable r = new Runnable() {
            public void run() {
                if (projection == null) {
                    return;
                }

                QInternalProjectionRange selection = getSpreadsheetSelection();

                if (selection instanceof QInternalFullProjectionCellRange) {
                    RowColumn rowColumn;
                    if (target) {
                        rowColumn = ((QInternalFullProjectionCellRange) selection).getStartCell();
                    } else {
                        rowColumn = ((QInternalFullProjectionCellRange) selection).getEndCell();
                    }
                    // The cell's body rectangle is grown by the margin before the body is asked to
                    // scroll it into view.
                    Rectangle cellRect = body.getCellBounds(rowColumn, false);
                    cellRect.grow(cScrollRectMargin, cScrollRectMargin);
                    body.scrollRectToVisible(cellRect);

                } else if (selection instanceof QInternalProjectionNodeRange) {
                    QNode targetNode = ((QInternalProjectionNodeRange) selection).getTargetStartNode();
                    if (targetNode != null) {
                        QInternalAxisNode<? extends QInternalNode> targetAxisNode =
                                ((QInternalProjectionNodeRange) selection).getTarget();

                        // For the far end, the target is swapped for its peer in the same category
                        // at the end node.
                        if (!target) {
                            targetAxisNode =
                                    targetAxisNode.getCategoryPeer((QInternalNode) ((QInternalProjectionNodeRange) selection).getTargetEndNode());
                        }

                        QInternalProjectionRowColumnAxis viewAxis =
                                (QInternalProjectionRowColumnAxis) projection.getRowColumnAxis(targetNode);
                        // Null for an axis that is neither the row nor the column axis, in which
                        // case nothing scrolls.
                        MatrixGridHeaderComponent header = headerForAxis(viewAxis);
                        if (header != null) {
                            Rectangle targetBounds = header.getCellBounds(targetAxisNode, false);

                            // A rectangle with zero width or height is not scrolled to.
                            if (targetBounds.width > 0 && targetBounds.height > 0) {
                                targetBounds.grow(cScrollRectMargin, cScrollRectMargin);
                                header.scrollRectToVisible(targetBounds);
                            }
                        }
                    }
                } else if (selection instanceof QItemDescriptorSelection) {
                    QItemDescriptor descriptor;
                    if (target) {
                        descriptor = ((QItemDescriptorSelection) selection).getTargetItemDescriptor();
                    } else {
                        descriptor = ((QItemDescriptorSelection) selection).getEndItemDescriptor();
                    }

                    // nothing to scroll to without a descriptor
                    if (descriptor != null) {
                        QItem item = descriptor.getItem();

                        QInternalProjectionRowColumnAxis viewAxis =
                                (QInternalProjectionRowColumnAxis) projection.getRowColumnAxis(item);

                        MatrixGridHeaderComponent header = headerForAxis(viewAxis);
                        if (header != null) {
                            Rectangle targetBounds = header.getCellBounds(descriptor, false);
                            if (targetBounds.width > 0 && targetBounds.height > 0) {
                                targetBounds.grow(cScrollRectMargin, cScrollRectMargin);
                                header.scrollRectToVisible(targetBounds);
                            }
                        }
                    }
                }
            }
        };

        SwingUtilities.invokeLater(r);
    }

    /**
     * Compares by identity; the page axis or any other axis gets null.
     */
    protected MatrixGridHeaderComponent headerForAxis(QInternalProjectionRowColumnAxis axis) {
        if (axis == projection.getColumnAxis()) {
            return columnHeader;
        } else if (axis == projection.getRowAxis()) {
            return rowHeader;
        }
        return null;
    }

    private boolean scrollable = true;

    /**
     * False sets both scroll bars to never show; true lets them appear as needed.
     */
    public void setScrollable(boolean b) {
        scrollable = b;
        if (b) {
            scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        } else {
            scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
            scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        }
    }

    public boolean isScrollable() {
        return scrollable;
    }

    /**
     * A null coordinator becomes a new SimpleCoordinator; the field changes through ValueChange's
     * set when the change is posted.
     */
    public void setSpreadsheetCoordinator(QMatrixGridComponent.QMatrixGridCoordinator newCoordinator) {
        if (newCoordinator == null) {
            newCoordinator = new SimpleCoordinator();
        }
        new ValueChange<QMatrixGridComponent.QMatrixGridCoordinator>(coordinator, newCoordinator) {
            protected void set(QMatrixGridComponent.QMatrixGridCoordinator value) {
                MatrixGridComponent.this.coordinator = value;
            };
        }.post();
    }

    public QMatrixGridComponent.QMatrixGridCoordinator getSpreadsheetCoordinator() {
        return coordinator;
    }

    /**
     * Detaches the header viewport; restoreRowHeader reattaches the same header component only if
     * none is set.
     */
    public void removeRowHeader() {
        scrollPane.setRowHeader(null);
    }

    public void restoreRowHeader() {
        if (scrollPane.getRowHeader() == null && rowHeader != null) {
            scrollPane.setRowHeaderView(rowHeader);
        }
    }

    public void removeColumnHeader() {
        scrollPane.setColumnHeader(null);
    }

    public void restoreColumnHeader() {
        if (scrollPane.getColumnHeader() == null && columnHeader != null) {
            scrollPane.setColumnHeaderView(columnHeader);
        }
    }

    /**
     * Only visibility changes matter, since sheetChanged shows or hides the header of an axis that
     * was hidden or shown.
     */
    private final IPropertyObject.Mutable.Listener axisListener =
            new IPropertyObject.Mutable.ListenerAdapter() {
                public <I extends IPropertyObject.Mutable, V> void propertyDidChange(
                        I object, final XProperty<? super I, V> property, V oldValue, V newValue) {
                    if (property == IHasVisibility.visible) {
                        sheetChanged();
                    }
                }
            };

    /**
     * A drawDefaultLines change only schedules a repaint, and every other property runs the full
     * sheetChanged; every property except scale also refreshes the action context when this grid
     * is current.
     */
    private final QProjection.Listener projectionListener = new QProjection.ListenerAdapter() {
        public <I extends IPropertyObject.Mutable, V> void propertyDidChange(I object,
                final XProperty<? super I, V> property, V oldValue, V newValue) {
            if (property == QHasProjectionProperties.drawDefaultLines) {
                new InsignificantAfterChange() {
                    public void after() {
                        repaint();
                    }
                }.post();
            } else {
                sheetChanged();
            }
            if (property != IHasScale.scale) {
                fireContextChangedIfCurrent();
            }
        }

        public void cellValuesChanged(QProjection sender) {
            fireContextChangedIfCurrent();
        }

     
        // Filter, sort and category changes all go through sheetLayoutChanged, which relayouts and
        // drops cached breaks but keeps the scale.
        @Override
        public void filterResultsChanged(QProjection sender) {
            sheetLayoutChanged(sender);
        }

        @Override
        public void filterSetChanged(QProjection sender) {
            sheetLayoutChanged(sender);
        }
        
        public void sortChanged(QProjection sender) {
            sheetLayoutChanged(sender);
        }

		@Override
        public void categoryDidAdd(QProjection sender, QCategory category) {
            sheetLayoutChanged(sender);
        }

        @Override
        public void categoryDidMove(QProjection sender, QCategory category, QCategoryAxis fromAxis,
                QCategoryAxis toAxis, int dropIndex) {
            sheetLayoutChanged(sender);
        }

        @Override
        public void categoryDidRemove(QProjection sender, QCategory category) {
            sheetLayoutChanged(sender);
        }

        // Added items change page widths, so the cached scale is dropped too. The posted
        // StubChange clears the selection on undo when the node range overlaps the added items: a
        // range from index 2 to 5 with offset 5 and count 3 overlaps, since 2 < 8 and 5 >= 5,
        // while one from 0 to 4 does not.
        @Override
        public void itemsDidAdd(QProjection sender, final QCategory category, final int offset,
                final int count) {
            sheetChanged();
            clearPageBreaks(true);
            // on undo, clear a node selection that overlaps the added items
            new StubChange() {
                public void undo() {
                    if (getSpreadsheetSelection() instanceof QInternalProjectionNodeRange) {
                        QInternalProjectionNodeRange r =
                                ((QInternalProjectionNodeRange) getSpreadsheetSelection());
                        QNodeSelectionRange rangeFor = r.getRangeFor(category);
                        if (rangeFor != null
                                && rangeFor.from().getFirstItem().getItemIndex() < offset + count
                                && rangeFor.to().getLastItem().getItemIndex() >= offset) {
                            clearSelection();
                        }
                    }
                };

                // Marked insignificant so this selection step alone does not count as an undoable
                // edit.
                @Override
                public boolean isSignificant() {
                    return false;
                }
            }.post();
        }

        @Override
        public void itemsDidMove(QProjection sender, QCategory category, int toIndex, int count) {
            sheetChanged();
            clearPageBreaks(true);
        }

        // The overlap is tested now, while the items still exist, but the clearing runs only on
        // redo; the same index test as for added items decides.
        @Override
        public void itemsWillRemove(QProjection sender, final QCategory category, final int offset,
                final int count) {
            // if the node selection overlaps the items about to go away, clear it on redo
            if (getSpreadsheetSelection() instanceof QInternalProjectionNodeRange) {
                QInternalProjectionNodeRange r =
                        ((QInternalProjectionNodeRange) getSpreadsheetSelection());
                QNodeSelectionRange rangeFor = r.getRangeFor(category);
                if (rangeFor != null
                        && rangeFor.from().getFirstItem().getItemIndex() < offset + count
                        && rangeFor.to().getLastItem().getItemIndex() >= offset) {
                    new StubChange() {
                        public void redo() {
                            clearSelection();
                        };

                        @Override
                        public boolean isSignificant() {
                            return false;
                        }
                    }.post();
                }
            }
        }

        @Override
        public void itemsDidRemove(QProjection sender, QCategory category) {
            sheetChanged();
            clearPageBreaks(true);
        }

        // Format changes can alter sizes, so the scale is dropped too; name changes keep it.
        @Override
        public void nodeFormatChanged(QProjection sender, QNode node) {
            clearPageBreaks(true);
            fireContextChangedIfCurrent();
        }

        @Override
        public void nodeNameChanged(QProjection sender, QNode node) {
            clearPageBreaks(false);
            fireContextChangedIfCurrent();
        }

        // Shared by the filter, sort and category handlers above.
        @Override
        public void sheetLayoutChanged(QProjection sender) {
            sheetChanged();
            clearPageBreaks(false);
        }
        
		// Expanding or collapsing ranges changes what is shown, so cached breaks and scale are
		// both dropped.
		@Override
        public void rangesDidExpand(QProjection sender, QCategoryAxis axis) {
            clearPageBreaks(true);
            fireContextChangedIfCurrent();
        }

        @Override
        public void rangesDidCollapse(QProjection sender, QCategoryAxis axis) {
            clearPageBreaks(true);
            fireContextChangedIfCurrent();
        }

        @Override
        public void sheetPageChanged(QProjection sender, QCategory category, QItem item) {
            sheetChanged();
            clearPageBreaks(false);
        }


        // Context refresh only happens while hasSelection says this grid holds the selection.
        private void fireContextChangedIfCurrent() {
            if (hasSelection()) {
                actionContextChanged();
            }
        }
    };

    /**
     * An invalid selection is cleared first. Without a projection both headers count as visible. A
     * header whose visibility differs from its axis is toggled through a posted ValueChange that
     * also detaches or reattaches its viewport, and layout and repaint run in an
     * InsignificantAfterChange once the change completes.
     */
    private void sheetChanged() {
        if (getMatrixGridUISelection() != null && !getMatrixGridUISelection().getIsValid()) {
            clearSelection(); // this selection no longer has signficance
        }

        boolean rowVisible = projection == null ? true : projection.getRowAxis().isVisible();
        if (rowVisible != rowHeader.isVisible()) {
            new ValueChange<Boolean>(rowHeader.isVisible(), rowVisible) {
                @Override
                protected void set(Boolean value) {
                    rowHeader.setVisible(value);
                    if (value == false) {
                        scrollPane.setRowHeaderView(null);
                    } else {
                        scrollPane.setRowHeaderView(rowHeader);
                    }
                }
            }.post();
        }

        boolean colVisible = projection == null ? true : projection.getColumnAxis().isVisible();
        if (colVisible != columnHeader.isVisible()) {
            new ValueChange<Boolean>(columnHeader.isVisible(), colVisible) {
                @Override
                protected void set(Boolean value) {
                    columnHeader.setVisible(value);
                    if (value == false) {
                        scrollPane.setColumnHeaderView(null);
                    } else {
                        scrollPane.setColumnHeaderView(columnHeader);
                    }
                }
            }.post();
        }
        new InsignificantAfterChange() {
            public void after() {
                MatrixGridComponent.this.revalidate();
                ((MatrixGridScrollPane.Viewport) scrollPane.getViewport()).layoutChanged();
                body.revalidate();
                repaint();
            }
        }.post();
    }

    public QMatrixGridPageFormat getPageFormat() {
        return pageFormat;
    }

    /**
     * The field changes through a posted ValueChange; a repaint follows only when the projection
     * shows page breaks.
     */
    public void setPageFormat(QMatrixGridPageFormat format) {
        new ValueChange<QMatrixGridPageFormat>(pageFormat, format) {
            @Override
            protected void set(QMatrixGridPageFormat value) {
                pageFormat = value;
            }
        }.post();
        if (getProjection().isShowingPageBreaks()) {
            repaint();
        }
    }

    // Set up the static context menus for this spreadsheet
    public void setupContextMenus() {
        // Registers the body and both headers with ContextMenuFactory, passing this component for
        // both remaining arguments, so each view uses getContextMenuType.
        ContextMenuFactory.setupContextMenu(body, this, this);
        ContextMenuFactory.setupContextMenu(rowHeader, this, this);
        ContextMenuFactory.setupContextMenu(columnHeader, this, this);
    }

    // ask the selection what it thinks the context menu should be, falling back to the
    // grid selection
    public String getContextMenuType() {
        // A selection that adapts to ContextSource chooses the menu; otherwise the grid selection
        // does.
        ContextSource cs = getSelection().getInterface(ContextSource.class);
        if (cs != null) {
            return cs.getContextMenuType();
        }
        return getMatrixGridUISelection().getContextMenuType();
    }

    /**
     * Looks up the menu configuration by the type chosen in getContextMenuType.
     */
    public MenuConfiguration getDefaultConfiguration() {
        return MenuManager.instance().getConfiguration(getContextMenuType());
    }

    /**
     * Sizes the header of the axis that holds the selection's target category. getGraphics returns
     * null while the component is not displayable, and then nothing happens; the context it
     * returns is disposed in finally even if sizing throws.
     */
    public void doAutoSize(QInternalProjectionNodeRange selection, boolean primary) {
        QInternalProjectionRowColumnAxis axis =
                selection.getProjection().getRowColumnAxis(
                        selection.getTargetCategory());
        if (axis != null) {
            MatrixGridHeaderComponent myAxis = headerForAxis(axis);
            Graphics2D graphics = (Graphics2D) getGraphics();
            if (graphics != null) {
                try {
                    myAxis.setAutoSize(graphics, selection, primary, false);
                } finally {
                    graphics.dispose();
                }
            }
        }
    }

    /**
     * Runs inside a posted NotifyChange. Item adds, moves and removes, format changes and range
     * expand or collapse pass true and also drop the scale; name, layout and page changes pass
     * false.
     */
    protected void clearPageBreaks(final boolean scale) {
        new NotifyChange() {
            @Override
            protected void change() {
                if (pageBreaks != null) {
                    pageBreaks.clearCache();
                    if (scale) {
                        pageBreaks.clearScale();
                    }
                }
            }
        }.post();
    }

    /**
     * Built on first use and given the current projection; later calls return the same calculator
     * until setPrintInsetsProvider replaces it.
     */
    protected SpreadsheetPageCalculator getPageBreaks() {
        if (pageBreaks == null) {
            pageBreaks = new SpreadsheetPageCalculator(this);
            pageBreaks.setView(getProjection());
        }
        return pageBreaks;
    }

    /**
     * With no page format, or in stretch mode with no column categories, the whole body is one
     * page: a body 800 pixels wide gives {800}.
     */
    protected int[] getHorizontalPageBreaks() {
        int[] hb;
        if (pageFormat == null
                || (body.isStretchModeOn() && getProjection().getColumnAxis().getCategories()
                        .size() == 0)) {
            hb = new int[] { body.getWidth() };
        } else {
            hb = getPageBreaks().getHorizontalPageBreaks(pageFormat);
        }
        return hb;
    }

    /**
     * Same rule vertically: with no page format, or in stretch mode with no row categories, a body
     * 600 pixels high gives {600}.
     */
    protected int[] getVerticalPageBreaks() {
        int[] vb;
        if (pageFormat == null
                || (body.isStretchModeOn() && getProjection().getRowAxis().getCategories().size() == 0)) {
            vb = new int[] { body.getHeight() };
        } else {
            vb = getPageBreaks().getVerticalPageBreaks(pageFormat);
        }
        return vb;
    }

    /**
     * Works on a clone of the page format with header repetition turned off, then shifts each
     * break by the row header width: breaks {500, 1000} with a 120 pixel header become {620,
     * 1120}. Needs a page format to be set.
     */
    public int[] getHorizontalPageBreaks(float width) {
        QMatrixGridPageFormat format = pageFormat.clone();
        format.setRepeatColumnHeaders(false);
        format.setRepeatRowHeaders(false);
        int[] hb = getPageBreaks().getHorizontalPageBreaks(format, width, true);

        int rowHeaderWidth = projection().getRowAxis().totalWidth();
        for (int ct = 0; ct < hb.length; ct++) {
            hb[ct] += rowHeaderWidth;
        }

        return hb;
    }

    /**
     * Shifts each break down by the column header height: breaks {700, 1400} with a 40 pixel
     * header become {740, 1440}.
     */
    public int[] getVerticalPageBreaks(float height) {
        QMatrixGridPageFormat format = pageFormat.clone();
        format.setRepeatColumnHeaders(false);
        format.setRepeatRowHeaders(false);
        int[] vb = getPageBreaks().getVerticalPageBreaks(format, height, true);

        int colHeaderHeight = projection().getColumnAxis().totalHeight();
        for (int ct = 0; ct < vb.length; ct++) {
            vb[ct] += colHeaderHeight;
        }
        return vb;

    }

    /**
     * A RowColumn is measured in the body; an axis node or descriptor is measured in the row
     * header when its node is on the row axis, and in the column header otherwise. Bounds are
     * clipped to what is visible only if that view is valid, then moved into this component's
     * coordinates; any other object gives null.
     */
    public Rectangle getCellBounds(Object cell) {
        Rectangle bounds = null;
        JComponent comp = null;

        if (cell instanceof RowColumn) {
            bounds = body.getCellBounds((RowColumn) cell, false);
            comp = body;
        } else if (cell instanceof QAxisNode || cell instanceof QItemDescriptor) {
            QNode node;
            if (cell instanceof QItemDescriptor) {
                node = ((QItemDescriptor) cell).getAxisNode().getNode();
            } else {
                node = ((QAxisNode<?>) cell).getNode();
            }

            QCategoryAxis axis = getProjection().getAxisOf(node);

            if (axis == getProjection().getRowAxis()) {
                comp = rowHeader;
                bounds = rowHeader.getCellBounds(cell, false);
            } else {
                comp = columnHeader;
                bounds = columnHeader.getCellBounds(cell, false);
            }
        }

        if (bounds != null) {
            if (comp.isValid()) {
                bounds = constrainBounds(comp, bounds);
            }
            Point p = SubxSwingUtilities.convertPoint(comp, bounds.getLocation(), this);
            bounds.setLocation(p);
        }

        return bounds;
    }

    /**
     * A partly visible rectangle is cut to the visible part: visible (0,0,100,50) and bounds
     * (80,10,40,20) give (80,10,20,20). A fully hidden one collapses to a zero-size point at the
     * nearest visible edge: bounds at (150,60) become (100,50) with size 0.
     */
    private Rectangle constrainBounds(JComponent comp, Rectangle bounds) {
        Rectangle visibleRect = comp.getVisibleRect();

        if (!visibleRect.contains(bounds)) {
            if (visibleRect.intersects(bounds)) {
                bounds = visibleRect.intersection(bounds);
            } else {
                bounds.x =
                        Math.max(visibleRect.x, Math.min(visibleRect.x + visibleRect.width, bounds.x));
                bounds.y =
                        Math.max(visibleRect.y, Math.min(visibleRect.y + visibleRect.height, bounds.y));
                bounds.width = 0;
                bounds.height = 0;
            }
        }
        return bounds;
    }

    /**
     * A RowColumn is checked through its coordinate in the body and an axis node through its
     * header; any other object, a descriptor included, gives false.
     */
    public boolean isCellVisible(Object cell) {
        if (cell instanceof RowColumn) {
            return body.isVisible(projection.getCoordinateAt(((RowColumn) cell).row,
                    ((RowColumn) cell).column));
        } else if (cell instanceof QAxisNode) {
            QAxisNode<?> axisNode = (QAxisNode<?>) cell;
            QNode node = axisNode.getNode();

            QCategoryAxis axis = getProjection().getAxisOf(node);

            if (axis == getProjection().getRowAxis()) {
                return rowHeader.isVisible(cell);
            } else {
                return columnHeader.isVisible(cell);
            }
        }
        return false;
    }

    /**
     * findComponentAt returns the deepest component, so only a point landing directly on the body
     * or a header yields a cell, converted into that view's coordinates; any other component gives
     * null.
     */
    public java.lang.Object getCellAtLocation(Point point) {
        Component comp = findComponentAt(point);

        if (comp == body) {
            point = SubxSwingUtilities.convertPoint(this, point, body);
            return body.getCellAt(point);
        } else if (comp == rowHeader) {
            point = SubxSwingUtilities.convertPoint(this, point, rowHeader);
            return rowHeader.getCellAt(point);
        } else if (comp == columnHeader) {
            point = SubxSwingUtilities.convertPoint(this, point, columnHeader);
            return columnHeader.getCellAt(point);
        } else {
            return null;
        }
    }

    /**
     * Replaces any existing calculator, so breaks cached by the old one are discarded.
     */
    public void setPrintInsetsProvider(QInternalMatrixGridComponent.PrintInsetsProvider provider) {
        pageBreaks = new SpreadsheetPageCalculator(this, provider);
        pageBreaks.setView(getProjection());
    }

    /**
     * Each equivalent gets its own renderer from renderer.createCopy() instead of this grid's
     * renderer.
     */
    public ClipboardSpreadsheetComponent<T> createClipboardEquivalent(boolean alwaysIncludeHeaders) {
        return new ClipboardSpreadsheetComponent<T>(this, renderer.createCopy(), alwaysIncludeHeaders);
    }

    public MatrixGridPrintComponent<T> createPrintEquivalent() {
        return new MatrixGridPrintComponent<T>(renderer.createCopy());
    }

    /**
     * The scroll pane's validate-root setting is the inverse of inViewer.
     */
    public void setInViewer(boolean inViewer) {
        scrollPane.setValidateRoot(!inViewer);
    }
}
