/*
 * Shows a matrix view's full projection on the canvas through an embedded spreadsheet component
 * and passes selection and current-context changes between that spreadsheet and the canvas.
 * createComponent builds and configures the spreadsheet, and every later method relies on it.
 * addNotify wires the spreadsheet to the model's projection on the event dispatch thread and
 * registers two selection listeners. removeNotify undoes both steps. Listener registration,
 * current-context changes and interface lookups go to the spreadsheet first.
 */
package com.sytalin.canvas.ui.internal.canvas;

import com.sytalin.canvas.core.iapi.QInternalMatrixViewCanvasObject;
import com.sytalin.canvas.ui.iapi.AbstractMatrixCanvasObjectUI;
import com.sytalin.canvas.ui.iapi.MultiGridSelectionHighlighter;
import com.sytalin.canvas.ui.internal.Images;
import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QMultipleMatrixCategorySlicer;
import com.sytalin.ui.api.grid.QMatrixViewSelection;
import com.sytalin.ui.iapi.grid.QMatrixGridComponent;
import com.sytalin.ui.iapi.grid.QMatrixGridContainer;
import com.sytalin.ui.iapi.grid.QMatrixGridUISelection;
import com.sytalin.ui.iapi.spreadsheet.QInternalSpreadsheetComponent;
import com.sytalin.ui.iapi.spreadsheet.QSpreadsheetComponent;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.general.core.api.Direction;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.ui.api.actions.context.IActionContextChild;
import com.dornelix.general.ui.api.actions.context.IActionContextParent;
import com.dornelix.general.ui.api.selection.IHasSelection;
import com.dornelix.general.ui.api.selection.ISelection;
import com.dornelix.general.ui.iapi.UIUtilities;

import java.util.Set;

import javax.swing.Icon;
import javax.swing.JComponent;

public class MatrixCanvasObjectUI extends AbstractMatrixCanvasObjectUI<QFullProjection> {
    
    /**
     * Set only in createComponent. Every other method dereferences it, so createComponent must run
     * before any of them.
     */
    protected QInternalSpreadsheetComponent spreadsheet;
    
    protected JComponent createComponent() {
        spreadsheet = (QInternalSpreadsheetComponent)QSpreadsheetComponent.cFactory.create();
        spreadsheet.setContextParent(this);
        // The grid draws no bottom or right border and no background, so only its cells are
        // painted over the canvas.
        spreadsheet.getMatrixGrid().setShowBorder(Direction.cDown, false);
        spreadsheet.getMatrixGrid().setShowBorder(Direction.cRight, false);
        spreadsheet.getMatrixGrid().setPaintBackground(false);
        
        return spreadsheet.getComponent();
    }

    public QMatrixGridContainer<QFullProjection> getMatrixGridContainer() {
        // Raw cast: the spreadsheet component also serves as the grid container.
        return (QMatrixGridContainer)spreadsheet;
    }

    @Override
    public QMatrixGridComponent<QFullProjection> getMatrixGridComponent() {
        return spreadsheet.getMatrixGrid();
    }

    @Override
    public void setModel(XCanvasObject object) {
        super.setModel(object);
        if (getModel() != null) {
            // The page axis is forced invisible only when the model's page-axis slicer is a
            // multiple-matrix slicer. A null model skips this step.
            spreadsheet.forcePageAxisInvisible(getModel().getProjection().getPageAxis().getCategorySlicer() instanceof QMultipleMatrixCategorySlicer);
        }
    }

    @Override
    public QInternalMatrixViewCanvasObject getModel() {
        return (QInternalMatrixViewCanvasObject)super.getModel();
    }

    @Override
    public void addNotify() {
        
        // The projection is wired through invokeInEventDispatchThread, while the superclass call
        // and listener registration below run in the current thread.
        UIUtilities.invokeInEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                spreadsheet.wireToViewLayer(getModel().getProjection());
            }
        });

        super.addNotify();
        spreadsheet.addListener(selectionListener);
        getCanvasUI().addListener(canvasSelectionListener);
    }
    
    @Override
    public void removeNotify() {
        
        // Unwiring from the view layer also goes through invokeInEventDispatchThread, mirroring
        // addNotify.
        UIUtilities.invokeInEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                spreadsheet.unwireFromViewLayer();
            }
        });
        
        // Listeners come off before super.removeNotify, the reverse of addNotify's order.
        spreadsheet.removeListener(selectionListener);
        getCanvasUI().removeListener(canvasSelectionListener);
        super.removeNotify();
    }

    /**
     * Reacts to canvas selection changes. While it runs, suppressSelectionChanges is true, and the
     * finally block resets it even if a call throws. When the new selection is a grid selection
     * that references this spreadsheet's grid, a multi-grid highlighter is installed and the
     * spreadsheet gains current. Any other selection removes the highlighter.
     */
    private IHasSelection.Listener canvasSelectionListener = new IHasSelection.ListenerAdapter() {
        @Override
        public void selectionDidChange(IHasSelection source, ISelection selection) {
            suppressSelectionChanges = true;
            try {
                if (selection instanceof QMatrixGridUISelection && ((QMatrixGridUISelection)selection).referencesSpreadsheetComponent(spreadsheet.getMatrixGrid())) {
                    spreadsheet.setExternalHighlighter(new MultiGridSelectionHighlighter((QMatrixViewSelection)selection, spreadsheet.getMatrixGrid()));
                    spreadsheet.didGainCurrent(MatrixCanvasObjectUI.this);
                } else {
                    spreadsheet.setExternalHighlighter(null);
                }
            } finally {
                suppressSelectionChanges = false;
            }
        }

        @Override
        public void selectionWillChange(IHasSelection source, ISelection selection) {
            // Before the canvas selection changes, the spreadsheet loses current only if the
            // outgoing grid selection referenced its grid.
            suppressSelectionChanges = true;
            try {
                if (selection instanceof QMatrixGridUISelection && ((QMatrixGridUISelection)selection).referencesSpreadsheetComponent(spreadsheet.getMatrixGrid())) {
                    spreadsheet.willLoseCurrent(MatrixCanvasObjectUI.this);
                }
            } finally {
                suppressSelectionChanges = false;
            }
        }
    };

    /**
     * Sends selection the other way from canvasSelectionListener: the spreadsheet's selection
     * becomes the canvas's current selection, but only when the spreadsheet is the current
     * context.
     */
    public void childContextChanged(IActionContextChild child) {
        if (isCurrentContext(spreadsheet)) {
            getCanvasUI().setCurrentSelection(spreadsheet.getSelection());
        }
    }
    

    @Override
    public Set<Class<?>> getAllInterfaces() {
        // The result is the set returned by the superclass with every spreadsheet interface added
        // to it.
        Set<Class<?>> set = super.getAllInterfaces();
        set.addAll(spreadsheet.getAllInterfaces());
        return set;
    }

    @Override
    public <T> T getInterface(Class<T> clazz) {
        // The spreadsheet's implementation wins, and the superclass is asked only when the
        // spreadsheet returns null.
        T iface = spreadsheet.getInterface(clazz);
        if (iface == null) {
            iface = super.getInterface(clazz);
        }
        return iface;
    }

    @Override
    public boolean addListener(IListener listener) {
        // Listeners go straight to the spreadsheet, so registering on this UI means receiving the
        // spreadsheet's notifications.
        return spreadsheet.addListener(listener);
    }

    @Override
    public boolean removeListener(IListener listener) {
        return spreadsheet.removeListener(listener);
    }

    @Override
    public void didGainCurrent(IActionContextParent parent) {
        // The given parent is ignored, and this UI is passed as the spreadsheet's parent instead.
        spreadsheet.didGainCurrent(this);
    }

    @Override
    public void willLoseCurrent(IActionContextParent parent) {
        spreadsheet.willLoseCurrent(this);
    }

    @Override
    public Icon getDragIcon() {
        return Images.instance().getIcon("MatrixView.png"); //$NON-NLS-1$
    }


}
