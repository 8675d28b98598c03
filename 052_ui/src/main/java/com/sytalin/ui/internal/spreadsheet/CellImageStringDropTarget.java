/*
 * Stores text dropped as the string flavor as the value of the spreadsheet cell under the pointer.
 * updateDrag approves a copy over a cell whose value may be set, and acceptDrop reads the string
 * and writes it through an undoable operation. setTarget must be called before either.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.engine.api.QCell;
import com.sytalin.ui.iapi.spreadsheet.QSpreadsheetComponent;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.ui.api.dnd.DropAction;
import com.dornelix.general.ui.api.dnd.IDropTargetHandler;
import com.dornelix.general.ui.api.dnd.XDropContext;
import com.dornelix.general.ui.iapi.swing.SubxSwingUtilities;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * This class supports dropping image text onto a cell.
 */
public class CellImageStringDropTarget implements IDropTargetHandler<QSpreadsheetComponent>
{
	QSpreadsheetComponent target = null;

	public boolean acceptDrop( XDropContext dropContext )
	{
		// The drop point is converted into the spreadsheet component's coordinates before the hit
		// test.
		Object nObj = target.getCellAtLocation( SubxSwingUtilities.convertPoint(dropContext.getComponent(), dropContext.getLocation(), target.getComponent() ) );

		if( nObj instanceof RowColumn )
		{
			final RowColumn rowCol = ( RowColumn ) nObj;
	        final String data;
            
            // Either transfer failure returns false without a message and leaves the cell
            // unchanged.
            try {
	            data = (String) dropContext.getTransferable().getTransferData( DataFlavor.stringFlavor );
	        } 
            catch ( UnsupportedFlavorException e ) {
		        return false;
	        } 
            catch ( IOException e ) {
	            return false;
            }
	        
			final QCell cell = target.getProjection().getCellAt( rowCol.row, rowCol.column );
			
			// The string is written inside an operation performed by the target under a localized
			// name.
			target.perform(Messages.getString("CellImageStringDropTarget_InsertImageUndoName"), new VoidOperation()
					{
						public void execute()
						{
							cell.setStringValue( data );
						}
					});		
			return true;
		}

		return false;
	}

	public void setTarget( QSpreadsheetComponent nTarget )
	{
		target = nTarget;
	}

	public boolean supportsFlavor( DataFlavor flavor )
	{
		return flavor.match( DataFlavor.stringFlavor );
	}

	public DataFlavor getPreferredDataFlavor()
	{
		return DataFlavor.stringFlavor;
	}

	public boolean updateDrag( XDropContext dropContext )
	{
		// The first offered string flavor decides: Copy is set, and the result is whether that
		// cell's value may be set. A point outside every cell yields false.
		DataFlavor[] flavors = dropContext.getTransferable().getTransferDataFlavors();

		for( DataFlavor flavor : flavors )
		{
			if( !supportsFlavor( flavor ) )
				continue;

			Object nObj = target.getCellAtLocation( SubxSwingUtilities.convertPoint(dropContext.getComponent(), dropContext.getLocation(), target.getComponent() ) );

			if( !(nObj instanceof RowColumn) )
				continue;

			RowColumn rowCol = ( RowColumn ) nObj;

			dropContext.setDropAction( DropAction.Copy );

			return target.getProjection().canSetCellValue( rowCol.row, rowCol.column );
		}

		return false;
	}

	public void dragExit( XDropContext dropContext )
	{
		
	}
}
