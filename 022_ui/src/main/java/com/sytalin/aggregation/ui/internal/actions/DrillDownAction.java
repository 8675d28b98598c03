/*
 * Action that opens a drill-down pane for the single cell selected in a projection. The drill-down
 * state derived from that cell both decides whether the action is enabled and supplies what the
 * pane shows. performAction collects the underlying field of each quantized category in the state,
 * appends the field of the selected data item, and passes that list together with the state to the
 * pane. It runs synchronously and outside a transaction.
 */
package com.sytalin.aggregation.ui.internal.actions;

import com.sytalin.aggregation.core.api.IAggregationField;
import com.sytalin.aggregation.core.api.matrix.QQuantizedCategory;
import com.sytalin.aggregation.ui.internal.DrillDownPane;
import com.sytalin.aggregation.ui.internal.DrilldownState;
import com.sytalin.core.iapi.view.spreadsheet.CellIterator;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjectionCellRange;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.QActionUtils;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.List;

public class DrillDownAction extends AbstractContextAction {

    //-----------------------------------------------------------------------------------------
    //                                        Public Methods 
    //-----------------------------------------------------------------------------------------
    
    /**
     * @see AbstractContextAction#runSynchronously()
     */
    public boolean runSynchronously() {
        return true;
    }
    
    /**
     * @see AbstractContextAction#runInTransaction()
     */
    public boolean runInTransaction() {
        return false;
    }

    /**
     * @see AbstractContextAction#performAction(IActionContext, XActionEvent)
     */
    public void performAction(IActionContext context, XActionEvent event) {
        QModelDocumentFrame frame = QActionUtils.cInstance.getModelFrame(context);
        // The state is recomputed from the current selection; this step relies on the enablement
        // check having found one.
        DrilldownState state = getDrilldownState(context);
        // Order matters: category fields come first and the data item's field goes last. For
        // example, two categories give a three-entry list of category one, category two and the
        // data field.
        List<IAggregationField> selectedFields = CollectionUtilities.createArrayList();
        for (QQuantizedCategory qc : state.getQuantizedCategories()) {
            selectedFields.add(qc.getQuantizedField().getField());
        }
        selectedFields.add(state.getSelectedDataItem().getField().getField());
        DrillDownPane.showDrillDownPane(frame, state, selectedFields);
    }
    
    //-----------------------------------------------------------------------------------------
    //                                        Protected Methods 
    //-----------------------------------------------------------------------------------------
    
    /**
     * @see AbstractContextAction#isEnabled(IActionContext)
     */
    protected boolean isEnabled(IActionContext context) {
        if (getDrilldownState(context) != null) {
            return true;
        }
        return false;
    }

    //-----------------------------------------------------------------------------------------
    //                                        Private Methods 
    //-----------------------------------------------------------------------------------------

    private DrilldownState getDrilldownState(IActionContext context) {
        DrilldownState state = null;
        QInternalFullProjectionCellRange selection =
            context.getInterface(QInternalFullProjectionCellRange.class);
        // Only a single-cell selection produces a state; a range of several cells leaves the
        // action disabled.
        if (selection != null && selection.isSingleCell()) {
            QInternalMatrix matrix = selection.getProjection().getMatrix();
            CellIterator iterator = selection.getCellIterator();
            // For a single-cell selection, the first cell from the iterator is the selected cell,
            // and its location is used as the lookup key.
            XCoordinate coordinate = iterator.next().getLocation();
            // The state is looked up from the projection's matrix together with that cell
            // location.
            state = DrilldownState.getState(matrix, coordinate);
        }
        return state;
    }
}
