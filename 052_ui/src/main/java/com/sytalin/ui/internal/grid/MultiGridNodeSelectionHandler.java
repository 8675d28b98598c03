package com.sytalin.ui.internal.grid;

import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionNodeRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRowColumnAxis;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalNode;
import com.dornelix.general.core.api.Direction;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.util.List;

/**
 * This is used to deal with moving a node selection that spans more than one grid. In each of these cases
 * we split out the actionableSelection so they won't care that the grids are now visibly separate.
 */
public class MultiGridNodeSelectionHandler
    extends MatrixGridSelectionHandler.NodeSelectionHandler {
    
    //
    //  Variables
    //
    
    SpanningNodeSelection actionableSelection;
    
    //
    //  Constructors and Copiers
    //
    
    protected MultiGridNodeSelectionHandler(
        SpanningMatrixGridUISelection selection,
        MatrixGridComponent<?> spreadsheet) {
            
        // The range must be a QInternalProjectionNodeRange and the selection a
        // SpanningNodeSelection; otherwise a cast fails here.
        super((QInternalProjectionNodeRange) selection.getSelectedProjectionRange(), spreadsheet);
        actionableSelection = (SpanningNodeSelection) selection;
    }
    
    //
    //  Methods
    //

	/**
	 * Because this can be a multi projection selection we have the notion of a target selection.
	 */

    private QInternalProjectionNodeRange getTargetNodeSelection() {
	return (QInternalProjectionNodeRange)actionableSelection.getSelectedProjectionRange();
    }

    /**
     * This moves a row header or column header selection to home or end.
     */
    
    public void moveNodeSelectionToHomeOrEnd(boolean toHome, boolean extendSelection) {
		//	Retrieve the first node that we have for the projection range, and then get it's category.
			QInternalProjectionNodeRange lastNodeSelection = getTargetNodeSelection();
			// Only the target's start node picks the category. Every other range is moved along
			// that same category.
			QInternalNode lastNodeForTargetSelection = (QInternalNode)lastNodeSelection.getTargetStartNode();
			QInternalCategory nodeCategory = lastNodeForTargetSelection.getCategory();
	
			//	Retrieve the axis containing the nodes from the category.
			QInternalProjectionRowColumnAxis projectionRowColumnAxis = view.getRowColumnAxis(nodeCategory);
			
			//	We can only perform an operation if we have this row column axis, otherwise
			//	we've selected nodes in two different axes.
			if(projectionRowColumnAxis != null){
				// If this view has no axis for the category, nothing moves. Otherwise each range
				// moves on its own projection's axis, and the results form one new selection on
				// this sheet.
				List<QInternalProjectionNodeRange> projectionRanges = CollectionUtilities.createArrayList();
				List<QInternalProjectionNodeRange> nodeRanges = actionableSelection.getNodeSelections();			
				for (QInternalProjectionNodeRange projectionNodeRange : nodeRanges) {
				    //	Ok, now that we know we have the same category, get the current rowColumnAxis.
					projectionRowColumnAxis = projectionNodeRange.getProjection().getRowColumnAxis(nodeCategory);
			
					//	Make the move here using the current Row/Column Axis.
				    QInternalProjectionNodeRange movedRange =
						moveNodeSelectionToHomeOrEnd(projectionRowColumnAxis, toHome, extendSelection, projectionNodeRange);
					projectionRanges.add(movedRange);
				}
	
				// then set the selection on this sheet
				SpanningNodeSelection lastRangeInSelection = new SpanningNodeSelection(projectionRanges,sheet);
				sheet.setSelection(lastRangeInSelection, true);
				sheet.scrollSelectionToVisible(!extendSelection);
				
			}
    }

	/**
	 * do it by one in the applicable category (or to the range limits of the projection.
	 * We may have to retarget.  Home/End deals with the axis targets not the row column
	 * targets.
	 */

    public void moveSelectionByOne(
        Direction move,
        boolean extendSelection) {
            
	//	Retrieve the first node that we have for the projection range.
		QInternalProjectionNodeRange lastNodeSelection = getTargetNodeSelection();
		QInternalNode lastNodeForTargetSelection = (QInternalNode)lastNodeSelection.getTargetStartNode();
	
		//	Retrieve the axis containing the node.
		QInternalProjectionRowColumnAxis projectionRowColumnAxis = view.getRowColumnAxis(lastNodeForTargetSelection);
		
		//	We can only perform an operation if we have this row column axis, otherwise
		//	we've selected nodes in two different axes.
		if(projectionRowColumnAxis != null){
			
			// set manual scroll to prevent retarget as the result of the fact that the auto scroll is
			// going to the end point and this is in fact moving the selection by 1 so we'll retarget the
			// superfluous moves after triggering the first scroll....
			
			sheet.setManualSelectionScroll(true);
			
		    //	Make the move using the target axis.
			QInternalProjectionRange movedRange = moveSelectionByOne(projectionRowColumnAxis, move, extendSelection, lastNodeSelection);
			// A result that is not a node range replaces the whole selection through
			// retargetSelection. The other ranges are left unmoved.
			if (!(movedRange instanceof QInternalProjectionNodeRange)) {
						 
			// else need the last proj range (which might not be this one in the multiple selection case)

				retargetSelection(movedRange, extendSelection); // to move the selection to something else but turn on autoscroll
			} else {
			
				// On the same projection the move above only decided the case. The loop moves
				// every range again, the target included, and drops that first result.
				if (movedRange.getProjection() == lastNodeSelection.getProjection()) {
					List<QInternalProjectionNodeRange> projectionRanges = CollectionUtilities.createArrayList();
					List<QInternalProjectionNodeRange> nodeRanges = actionableSelection.getNodeSelections();
					for (QInternalProjectionNodeRange projectionNodeRange : nodeRanges) {
						
					    //	Get the current rowColumnAxis.
						projectionRowColumnAxis = projectionNodeRange.getProjection().getRowColumnAxis(lastNodeForTargetSelection);
						
						//	Make the move here using the current Row/Column Axis.
					    movedRange = moveSelectionByOne(projectionRowColumnAxis, move, extendSelection, projectionNodeRange);
						if (!(movedRange instanceof QInternalProjectionNodeRange)) {

							// do the trivial case here.

							retargetSelection(movedRange, extendSelection); // to move the selection to something else but turn on autoscroll
							// One range leaving the nodes drops the ranges already moved and those
							// still to come.
							return;
						}
						projectionRanges.add((QInternalProjectionNodeRange)movedRange);
					}
		
					// then set the selection on this sheet
					SpanningNodeSelection lastRangeInSelection = new SpanningNodeSelection(projectionRanges,sheet);
					sheet.setSelection(lastRangeInSelection, true);
					// Manual scroll is turned off only after setSelection, so setting the
					// selection does not auto-scroll. The explicit scroll follows.
					sheet.setManualSelectionScroll(false);
					sheet.scrollSelectionToVisible(!extendSelection);
				} else {
					
					// different spreadsheet cause (we reset the one selection and need an alternate retarget phase.  Set the selection, focus it and then scroll.
					// Also note well this retarget may be according to the projection not the spreadsheet container

		      		MatrixGridComponent<?> realTarget = (MatrixGridComponent<?>)sheet.getSpreadsheetCoordinator().getSpreadsheetComponentFor(movedRange.getProjection());
					// When the move lands in another projection, only the moved target range is
					// kept, set on that projection's component.
					realTarget.setSelection(movedRange, true);
					sheet.setManualSelectionScroll(false);
		
					// need to scroll the selection based on extend or not.
						
					realTarget.requestFocus();
					realTarget.scrollSelectionToVisible(!extendSelection); 
				}
			}
			
			
			
		}
	 }
	 
	 
	private void retargetSelection(QInternalProjectionRange movedRangeSelection, boolean extendSelection){
	    // else need the last proj range (which might not be this one in the multiple selection case)
		
	    QProjection pv = movedRangeSelection.getProjection();
		// Projections are compared by identity. A range on another projection is set, focused and
		// scrolled on its own component.
		if (pv != sheet.getProjection()) {
			
			// different spreadsheet cause (we reset the one selection and need an alternate retarget phase.  Set the selection, focus it and then scroll.
			// Also note well this retarget may be according to the projection not the spreadsheet container

      		MatrixGridComponent<?> realTarget = (MatrixGridComponent<?>)sheet.getSpreadsheetCoordinator().getSpreadsheetComponentFor(pv);
			realTarget.setSelection(movedRangeSelection, true);
			sheet.setManualSelectionScroll(false);
		
			realTarget.requestFocus();
			realTarget.scrollSelectionToVisible(!extendSelection);
		} else {	
			// else we are on the same projection
			sheet.setSelection(movedRangeSelection, true);
			sheet.setManualSelectionScroll(false);
			sheet.scrollSelectionToVisible(!extendSelection);
		}
	
	}
}
