/*
 * Implements ICellHighlighter by mapping each cell location to a row and column in this
 * component's projection. That cell is tested against the range the shared selection covers in the
 * same projection. Both the selection and the component are fixed at construction.
 */
package com.sytalin.canvas.ui.iapi;

import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.sytalin.ui.api.grid.QMatrixViewSelection;
import com.sytalin.ui.iapi.grid.QMatrixGridComponent;
import com.sytalin.ui.iapi.grid.QSpanningMatrixGridUISelection;
import com.sytalin.ui.iapi.spreadsheet.ICellHighlighter;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.util.ColorUtilities;

/**
 * Highlights the cells of a matrix grid component that fall within a
 * spanning selection owned by another component.
 */
public class MultiGridSelectionHighlighter implements ICellHighlighter {
	QMatrixGridComponent<? extends QProjection> matrixComponent;
	QMatrixViewSelection selection;

	public MultiGridSelectionHighlighter(QMatrixViewSelection gridSelection,QMatrixGridComponent<? extends QProjection> component) {
		matrixComponent = component;
		selection = gridSelection;

	}

	/**
	 * The overlay is returned only for a spanning selection whose owning component is not this one
	 * and whose range for this projection contains the cell; null means no highlight.
	 */
	public SubxPaint getCellBackgroundHighlightPaint(XCoordinate cellLocation) {
		RowColumn rc = matrixComponent.getProjection().getCellForLocation(cellLocation);
		if(selection instanceof QSpanningMatrixGridUISelection && selection.getComponent() != matrixComponent) {
			QInternalProjectionRange projSelection = ((QSpanningMatrixGridUISelection)selection).getSpreadsheetSelection(matrixComponent.getProjection());
			if(projSelection.contains(rc.row, rc.column)) {
				return SubxColor.wrap ( ColorUtilities.cHighlitOverlay);
			}
		}

		return null;
	}

}
