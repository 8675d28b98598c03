/*
 * Switches a presentation view's canvas in and out of table mode, exposed as a boolean value.
 * Switching on asks the user to choose one of the document's matrix views whose matrix the canvas
 * can accept. It then installs a MatrixTool on that view's projection. Switching off ends the
 * MatrixTool if it is the current tool. Reading the value only checks whether the current tool is
 * a MatrixTool.
 */
package com.sytalin.presentation.ui.internal.actions;

import com.sytalin.canvas.core.iapi.QInternalCanvas;
import com.sytalin.canvas.ui.iapi.ViewSelectionPanel;
import com.sytalin.canvas.ui.iapi.ViewSelectionPanel.ProjectionEntry;
import com.sytalin.canvas.ui.iapi.ViewSelectionPanel.SpreadsheetViewEntry;
import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.api.view.QMatrixView;
import com.sytalin.presentation.ui.api.QPresentationViewUI;
import com.sytalin.presentation.ui.internal.canvas.MatrixTool;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.dornelix.canvas.ui.api.XCanvasComponent;
import com.dornelix.canvas.ui.api.XCanvasParentUI;
import com.dornelix.canvas.ui.iapi.XInternalCanvasUI;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.api.actions.AbstractContextInspectorAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Action used to switch in and out of {@link MatrixTool table mode}.
 */
public class MatrixToolAction extends AbstractContextInspectorAction<Boolean> {
    private QPresentationViewUI getFrameView(IActionContext inActionContext) {
        return inActionContext.getInterface(QPresentationViewUI.class);
    }
    
    private XCanvasParentUI getParentUI(IActionContext inActionContext) {
        return inActionContext.getInterface(XCanvasParentUI.class);
    }

    public Collection<Boolean> getPossibleValues(IActionContext inActionContext) {
        return CollectionUtilities.cBooleans;
    }

    protected boolean isEnabled(IActionContext inActionContext) {
        QPresentationViewUI view = getFrameView(inActionContext);
        boolean isEnabled = false;
        // The chained null checks guard every getter used below. Enabling also needs the canvas UI
        // to accept new objects and the document to accept new views. A parent UI must be in the
        // context, because setValue needs it to build the tool.
        if (view != null && view.getCanvasComponent() != null && view.getParentView().getModelFrame() != null && view.getParentView().getModelFrame().getModelDocument() != null) {
            isEnabled = ((XInternalCanvasUI) view.getCanvasComponent().getCanvasUI()).canAddObject() &&
        				view.getParentView().getModelFrame().getModelDocument().canAddDocumentView() &&
        				this.getParentUI(inActionContext) != null;
        }
        
        return isEnabled;
    }

    @Override
    public Boolean getValue(IActionContext inActionContext) {
        QPresentationViewUI frameView = getFrameView(inActionContext);
        if (frameView != null) {
            // Gives null, not false, when the context has no presentation view.
            return frameView.getCanvasComponent().getCurrentTool() instanceof MatrixTool;
        }
        return null;
    }

    @Override
    public void setValue(IActionContext inActionContext, Boolean inValue) {
        QPresentationViewUI frameView = getFrameView(inActionContext);
        XCanvasParentUI parentUI = getParentUI(inActionContext);
        if (frameView != null && parentUI != null) {
            XCanvasComponent content = frameView.getCanvasComponent();
            if (inValue) {
                QFullProjection projection = selectProjection(frameView);
                // selectProjection gives null when the dialog returns no entry; the current tool
                // then stays unchanged.
                if (projection != null) {
                    content.setCurrentTool(new MatrixTool(projection, parentUI), false);
                }
            }
            else if (content.getCurrentTool() instanceof MatrixTool) {
                // Switching off leaves table mode: the matrix tool is done with.
                content.doneWithTool(content.getCurrentTool());
            }
            
            // Fires after any set where both the view and the parent UI were found, even if the
            // tool did not change, so bound controls read getValue again.
            fireUpdateStateChanged();
        }
    }

	/**
	 * Collects the frame document's matrix views and offers only those the canvas can accept in a
	 * selection dialog. Returns the chosen entry's projection, or null.
	 */
	private QFullProjection selectProjection(QPresentationViewUI inFrameView) {
		QModelDocumentFrame frame = inFrameView.getParentView().getModelFrame();
        QInternalCanvas canvas = inFrameView.getInterface(QInternalCanvas.class);
        List<ProjectionEntry> associatedViews = new ArrayList<ViewSelectionPanel.ProjectionEntry>();
        boolean containsDisallowedTableSizes = false;
        // Views that are not matrix views are skipped. Matrix views the canvas rejects stay out of
        // the list and only set the warning flag.
        for (QDocumentView view : frame.getModelDocument().getViews()) {
            if (view instanceof QMatrixView) {
                if (canvas.canAddMatrixToCanvas(((QMatrixView) view).getProjection().getMatrix())) {
                    associatedViews.add(new SpreadsheetViewEntry((QMatrixView) view));
                }
                else {
                    containsDisallowedTableSizes = true;
                }
            }
        }
        
        // The warning stays null unless at least one table was left out, so otherwise the dialog
        // shows none.
        String warning = null;
        if (containsDisallowedTableSizes) {
            warning = Messages.getString("MatrixToolAction_WarningMessage");
        }
        
        // The cast relies on the dialog returning one of the entries passed in, all of which are
        // SpreadsheetViewEntry. A null return becomes a null projection.
        SpreadsheetViewEntry proposedView = (SpreadsheetViewEntry) ViewSelectionPanel.showDialog(frame, associatedViews, Messages.getString("MatrixToolAction_SelectViewDescription"), warning, Messages.getString("MatrixToolAction_SelectMatrixDialogTitle"));
        QFullProjection projection = proposedView != null ? proposedView.getProjection() : null;
		return projection;
	}

    public boolean runSynchronously() {
        return true;
    }

    public boolean runInTransaction() {
        return false;
    }
}
