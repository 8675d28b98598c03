/*
 * Copies the formats of a single selected grid cell to the shared cell-format clipboard. isEnabled
 * allows the action only when the context has a grid selection whose range covers exactly one
 * cell. performAction assumes that state and looks up each interface without checking it, so it
 * must only run once isEnabled has returned true.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.api.grid.format.QHasCellFormatProperties;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjectionRange;
import com.sytalin.ui.internal.clipboard.ClipboardCellFormats;
import com.sytalin.ui.internal.grid.MatrixGridUISelection;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class CopyCellFormats extends AbstractContextAction
{

	public void performAction( IActionContext ioContext, XActionEvent inEvent )
	{
		MatrixGridUISelection target = ioContext.getInterface( MatrixGridUISelection.class );
		// Grid selection adapts to its range, and the range to mutable format properties, which is
		// what the clipboard stores.
		QInternalFullProjectionRange cellSelection = target.getInterface( QInternalFullProjectionRange.class );
		QHasCellFormatProperties.Mutable format = cellSelection.getInterface( QHasCellFormatProperties.Mutable.class );
		ClipboardCellFormats.instance().setCellFormat( format );
	}

	public boolean runInTransaction()
	{
		return true;
	}

	public boolean runSynchronously()
	{
		return true;
	}

	@Override
	protected boolean isEnabled( IActionContext inContext )
	{
		MatrixGridUISelection target = inContext.getInterface( MatrixGridUISelection.class );
		if (target == null)
		{
			return false;
		}
		QInternalFullProjectionRange cellSelection = target.getInterface( QInternalFullProjectionRange.class );
		// A range of zero cells or of two or more disables the action.
		return (cellSelection == null) ? false : (cellSelection.getCellCount() == 1);
	}
}
