package com.sytalin.ui.internal.grid;

import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.api.grid.format.QCategoryFormat;
import com.sytalin.core.iapi.view.spreadsheet.QInternalAxisNode;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjectionCellRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.sytalin.engine.iapi.QInternalItem;
import com.dornelix.general.core.api.Direction;

import java.awt.Rectangle;

/**
 * This is used to deal with moving a cell selection that spans more than one grid.  In each of
 * these cases we split out the actionableSelection so they won't care that the grids are now 
 * visibly separate.
 */
public class MultiGridCellSelectionHandler extends MatrixGridSelectionHandler.CellSelectionHandler {

    //
    //  Constructors and Copiers
    //

    protected MultiGridCellSelectionHandler(MatrixGridUISelection selection, MatrixGridComponent<?> spreadsheet) {
	// The selection must be a SpanningCellSelection whose range is a full-projection cell range;
	// otherwise a cast fails here.
	super((QInternalFullProjectionCellRange)selection.getSelectedProjectionRange(), spreadsheet);
	actionableSelection = (SpanningCellSelection)selection;
    }
		
    //
    //  Methods
    //

    private QInternalFullProjectionCellRange getTargetCellSelection() {
	return (QInternalFullProjectionCellRange)actionableSelection.getSelectedProjectionRange();
    }

    /**
     * This moves a grid selection by one and is called based on the arrow keys.
     */

    public void moveSelectionByOne(final Direction move, boolean extendSelection) {
	QInternalFullProjectionCellRange target = getTargetCellSelection();
	RowColumn rc = target.getStartCell();
	// Moving up from the first non-collapsed row, without extending, leaves the cells for the
	// column header. The last visible descriptor of the leaf category is selected, or the leaf
	// node itself when none are visible.
	if (!extendSelection && move == Direction.cUp && rc.row == view.getRowAxis().getFirstNonCollapsedOffset() && view.isColumnHeaderVisible()) {
		// If no node exists at that column offset, nothing is selected.
		QInternalAxisNode<QInternalItem> leaf = view.getColumnAxis().getAxisNodeAtOffset(rc.column);
		if (leaf != null) {
			QCategoryFormat cf = view.getCategoryFormatFor(view.getColumnAxis().leafCategory());
			if (cf.getVisibleDescriptors().size() > 0) {
				String desc = cf.getVisibleDescriptors().get(cf.getVisibleDescriptors().size() - 1);
				sheet.selectDescriptor(leaf, desc);
			} else {
				sheet.selectNode(leaf, false, true);
			}
		}
	} else if (!extendSelection && move == Direction.cLeft && rc.column == view.getColumnAxis().getFirstNonCollapsedOffset() && view.isRowHeaderVisible()) {
		// This mirrors the upward case: moving left from the first column goes into the row
		// header.
		QInternalAxisNode<QInternalItem> leaf = view.getRowAxis().getAxisNodeAtOffset(rc.row);
		if (leaf != null) {
			QCategoryFormat cf = view.getCategoryFormatFor(view.getRowAxis().leafCategory());
			if (cf.getVisibleDescriptors().size() > 0) {
				String desc = cf.getVisibleDescriptors().get(cf.getVisibleDescriptors().size() - 1);
				sheet.selectDescriptor(leaf, desc);
			} else {
				sheet.selectNode(leaf, false, true);
			}
		}
	} else {
	    SpanningCellSelection moved = actionableSelection.createViaMove(sheet, move, 1, extendSelection);
	    // The moved selection may belong to another grid, so it is applied to that grid's
	    // component.
	    MatrixGridComponent<?> realSpreadsheet = moved.matrixGridComponent;

	    // set manual scroll so it doesnt try to find myself as an ancestor in the spreadsheet selection

	    if (extendSelection)

		// auto scrolls are wierd on selections... if it was found and it covered an entire row or column
		// the selected cell will be at the end of the list rather than in the middle... so when we
		// extend the selection we do the retarget but don't let it auto scroll (here) and then
		// scroll to the very last selected cell.			

		realSpreadsheet.setManualSelectionScroll(true);
	    realSpreadsheet.setSelection(moved, true);
	    if (extendSelection) {
		realSpreadsheet.setManualSelectionScroll(false);
		RowColumn target1 = moved.getEndCell();
		Rectangle cb = realSpreadsheet.getBody().getCellBounds(target1, false);
		// The end cell is grown by 5 pixels on each side, so a 60x18 cell becomes a 70x28 area to
		// scroll into view.
		cb.grow(5, 5);
		realSpreadsheet.getBody().scrollRectToVisible(cb);
	    }
	}
    }

    public void moveSelectionByPage(Direction move, boolean extendSelection) {
	SpanningCellSelection moved = actionableSelection.createViaMoveByPage(move, extendSelection);

	// we need to keep the focus on the table so we'll retarget if necessary.

	moved.matrixGridComponent.setSelection(moved, true);
	moved.matrixGridComponent.scrollSelectionToVisible(!extendSelection);
    }

    /**
     * This is called for setting the selection to home or end or the upper left (or lower right).
     * This will probably retarget the selection.
     */

    public void moveCellSelectionToHomeOrEnd(boolean toHome, boolean extendSelection, boolean all) {
	SpanningCellSelection moved = actionableSelection.createViaMoveToHomeOrEnd(toHome, extendSelection, all); 

	// we need to keep the focus on the table so we'll retarget if necessary.

	moved.matrixGridComponent.setSelection(moved, true);
	moved.matrixGridComponent.scrollSelectionToVisible(!extendSelection);
	moved.matrixGridComponent.requestFocus();
    }

    public void moveSelectionToLimits(Direction move, boolean extendSelection) {
	RowColumn rc;
	// Starting from the end cell when extending leaves the anchor in place.
	if (extendSelection)  // if we are extending take the target's end point 
	    rc = getTargetCellSelection().getEndCell();
	else
	    rc = getTargetCellSelection().getStartCell();
	
	// assume this is where we want to go,
	int row = rc.row;
	int column = rc.column;
	QInternalProjection desiredView = view;

	// Already at the limit, the move goes to the same limit of the next projection in that
	// direction, if there is one. Otherwise it goes to the limit of this projection.
	if (move == Direction.cUp) {
	    if (desiredView.getRowAxis().getFirstNonCollapsedOffset() == row) {

		// then hit home and if changed navigate there.

		QInternalProjection next = actionableSelection.getNextProjection(move, desiredView);
		if (next != null) {
		    desiredView = next;

		    row = desiredView.getRowAxis().getFirstNonCollapsedOffset();
		}
	    } else {
		row = desiredView.getRowAxis().getFirstNonCollapsedOffset();
	    }
	} else if (move == Direction.cDown) {
	    if (desiredView.getRowAxis().getLastNonCollapsedOffset() == row) {

		// then hit end and if changed navigate there.

		QInternalProjection next = actionableSelection.getNextProjection(move, desiredView);
		if (next != null) {
		    desiredView = next;

		    row = desiredView.getRowAxis().getLastNonCollapsedOffset();
		}
	    } else {
		row = desiredView.getRowAxis().getLastNonCollapsedOffset();
	    }
	} else if (move == Direction.cLeft) {
	    if (desiredView.getColumnAxis().getFirstNonCollapsedOffset() == column) {

		// then hit home and if changed navigate there.

		QInternalProjection next = actionableSelection.getNextProjection(move, desiredView);
		if (next != null) {
		    desiredView = next;
		    column = desiredView.getColumnAxis().getFirstNonCollapsedOffset();
		}
	    } else {
		column = desiredView.getColumnAxis().getFirstNonCollapsedOffset();
	    }
	} else if (move == Direction.cRight) {
	    if (desiredView.getColumnAxis().getLastNonCollapsedOffset() == column) {

		// then hit end and if changed navigate there.

		QInternalProjection next = actionableSelection.getNextProjection(move, desiredView);

		if (next != null) {
		    desiredView = next;

		    column = desiredView.getColumnAxis().getLastNonCollapsedOffset();
		}
	    } else {
		column = desiredView.getColumnAxis().getLastNonCollapsedOffset();
	    }
	}

	// then set the selection (in the case of a retarget a new spreadsheet is found)

	MatrixGridComponent<?> realTarget = (MatrixGridComponent<?>)sheet.getSpreadsheetCoordinator().getSpreadsheetComponentFor(desiredView);

	// need to scroll the selection based on extend or not.
		
	realTarget.selectCell(new RowColumn(row, column), extendSelection);
	// desiredView may be another projection, so the selection, scroll and focus all go to that
	// projection's component.
	realTarget.scrollSelectionToVisible(!extendSelection);
	realTarget.requestFocus();
    }

	/** the spanning selection this handler acts on */

	private SpanningCellSelection actionableSelection;
}
