package com.sytalin.ui.internal.clipboard;

import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionCellRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionNodeRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.sytalin.ui.iapi.grid.QMatrixGridComponent;
import com.sytalin.ui.internal.grid.MatrixGridComponent;
import com.sytalin.ui.internal.grid.MatrixGridUISelection;
import com.dornelix.general.core.api.Direction;
import com.dornelix.general.ui.iapi.clipboard.GraphicsTransferable;

import java.awt.Dimension;
import java.awt.Insets;

/**
 * Off-screen grid that mirrors a master grid so it can be drawn as the image placed on the
 * clipboard.
 */
public class ClipboardSpreadsheetComponent<P extends QProjection> extends MatrixGridComponent<P>
	implements GraphicsTransferable.ClipboardComponent
{

	//
	// Ivars
	//

	P							copyView;
	boolean						showSelectionOnly = false;

	//
	// Creation / Initialization / Destruction
	//

	public ClipboardSpreadsheetComponent(MatrixGridComponent<P> master, QMatrixGridComponent.Renderer<P> renderer, boolean alwaysIncludeHeaders) {
		super(renderer);

		//
		// Get rid of all headers if the effective selection is only a block of cells,
		// assuming alwaysIncludeHeaders is false.
		//

		if ((!alwaysIncludeHeaders) && (master.getSpreadsheetSelection() instanceof QInternalProjectionCellRange)) {
			// Headers are dropped only when the master's selection is a plain block of cells and
			// headers are not forced.
			scrollPane.setColumnHeader(null);
			scrollPane.setColumnHeaderView(null);
			scrollPane.setRowHeader(null);
			scrollPane.setRowHeaderView(null);
		}

		//
		// Perform some additional setup to this component to help make it look as similar
		// to the original as possible
		//

		getBody().setStretchModeOn(master.getBody().isStretchModeOn());

		// The master's preferred size is used until showSelectionOnly narrows it in
		// getPreferredSize.
		Dimension prefSize = master.getPreferredSize();
		setPreferredSize(prefSize);

		//
		// Copy the view from the original and then wire everything up
		//

		this.copyView = master.getProjection();

		setScrollable(false);
		setManualSelectionScroll(true);

		scrollPane.setOpaque(false);
		setOpaque(true);

		wire(copyView);

		// The right edge gets a border only in stretch mode with no column categories; the down
		// border follows the same rule for rows.
		scrollPane.setShowBorder(Direction.cRight,
			(getBody().isStretchModeOn() && (projection.getColumnAxis().getCategories().size() == 0))
		);
		scrollPane.setShowBorder(Direction.cDown,
			(getBody().isStretchModeOn() && (projection.getRowAxis().getCategories().size() == 0))
		);

		//
		// Set the inner table's selection to be a copy of the original's selection
		//

		setSelection(
			new MatrixGridUISelection(
				this,
				master.getMatrixGridUISelection().getSelectedProjectionRange().clone()
			), false
		);
	}

	//
	// Partial Overrides
	//

	public void beginClipboardOperation() {

	}

	public void clipboardOperationComplete() {
		unwire();
	}

	public void setShowSelectionOnly(boolean selectionOnly) {
		showSelectionOnly = selectionOnly;
	}

	public boolean isShowSelectionOnly() {
		return showSelectionOnly;
	}

	/**
	 * This implementation just computes the size of the table part given the parts of the projection
	 * that will be drawn and then adds the scroll pane's insets to it.
	 */
	public Dimension getPreferredSize() {
		// This Dimension is reused and resized for the result, not replaced.
		Dimension size = super.getPreferredSize();
		if (!showSelectionOnly) {
			return size;
		}

		int newWidth = 0;
		int newHeight = 0;

		QInternalProjectionRange selection = getSpreadsheetSelection();
		// Node range: the row header width plus each selected column's width, e.g. 100 + 60 + 80 =
		// 240. Height is built the same way from the column header height and selected rows.
		if (selection instanceof QInternalProjectionNodeRange) {
			// In stretch mode with no column categories the grid fills its width, so the full
			// width is kept.
			if ((getBody().isStretchModeOn())
				&& (projection.getColumnAxis().getCategories().size() == 0))
			{
				newWidth = size.width;
			}
			else {
				// sum the widths of the row axis
				newWidth = projection().getRowAxis().totalWidth();

				// sum the widths of all selected columns
				int totalItems = projection().getColumnAxis().getLeafItemCount();
				for(int index = 0; index < totalItems; ++index) {
					if (projection().getColumnAxis().isOffsetSelected(index,
							(QInternalProjectionNodeRange)selection)) {
						newWidth += projection().getColumnAxis().itemSizeAt(index);
					}
				}
			}

			if ((getBody().isStretchModeOn())
					&& (projection.getRowAxis().getCategories().size() == 0))
			{
				newHeight = size.height;
			}
			else {
				// sum the heights of the column axis
				newHeight = projection().getColumnAxis().totalHeight();

				// sum the heights of all selected rows
				int totalItems = projection().getRowAxis().getLeafItemCount();
				for(int index = 0; index < totalItems; ++index) {
					if (projection().getRowAxis().isOffsetSelected(index,
							(QInternalProjectionNodeRange)selection))
					{
						newHeight += projection().getRowAxis().itemSizeAt(index);
					}
				}
			}
		}
		else if (selection instanceof QInternalProjectionCellRange) {
			// Cell range: heights come from the first column and widths from the first row. E.g.
			// rows 2 to 4 at 20 each give a height of 60.
			RowColumn upperLeft = ((QInternalProjectionCellRange)selection).getUpperLeft();
			RowColumn lowerRight = ((QInternalProjectionCellRange)selection).getLowerRight();

			int firstRow = upperLeft.row;
			int lastRow = lowerRight.row;
			int firstCol = upperLeft.column;
			int lastCol = lowerRight.column;

			//
			// Sum the heights of all selected rows
			//

			for(int row = firstRow; row <= lastRow; row++) {
				newHeight += projection.getCellBounds(row, firstCol).height;
			}

			//
			// Sum the widths of all selected columns
			//

			for(int col = firstCol; col <= lastCol; col++) {
				newWidth += projection.getCellBounds(firstRow, col).width;
			}
		}
		else {
			// Any other selection type gives 0x0, which the clipboard writer treats as nothing to
			// render.
			return new Dimension(0, 0);
		}

		// Example: content width 240 with 1-pixel left and right insets gives 242.
		Insets borderInsets = scrollPane.getInsets();
		size.setSize(
			(newWidth + borderInsets.left + borderInsets.right),
			(newHeight + borderInsets.top + borderInsets.bottom)
		);
		return size;
	}

 	///////////////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// START CLIPBOARD COMPONENT INTERFACE
	//
	///////////////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public <I> I getInterface(Class<I> interfaceClass) {
		// No interface is offered for any requested class.
		return null;
	}

	public void actionContextChanged() {
		// intentionally empty
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// END CLIPBOARD COMPONENT INTERFACE
	//
	///////////////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////////

}
