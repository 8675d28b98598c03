/*
 * Accepts an image file dragged from a file list onto a spreadsheet cell. updateDrag approves a
 * copy when a file-list flavor is offered and the pointer is over a cell whose value may be set.
 * acceptDrop reads the list and checks that the first file is a readable image. It then makes sure
 * the component's image manager has the image under its protocol-prefixed path, and sets the
 * cell's string to the HTML built for that file inside an undoable operation. setTarget must be
 * called before either of them.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.engine.api.QCell;
import com.sytalin.ui.iapi.spreadsheet.QSpreadsheetComponent;
import com.dornelix.general.core.api.html.ProtocolRegistry;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.value.SubxImage;
import com.dornelix.general.core.api.value.XImageManager;
import com.dornelix.general.core.iapi.html.HtmlHandler;
import com.dornelix.general.ui.api.dnd.DropAction;
import com.dornelix.general.ui.api.dnd.IDropTargetHandler;
import com.dornelix.general.ui.api.dnd.XDropContext;
import com.dornelix.general.ui.iapi.SubxUtilities;
import com.dornelix.general.ui.iapi.swing.SubxSwingUtilities;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * This class supports image file drop onto a cell.
 */
public class CellImageFileDropTarget implements IDropTargetHandler<QSpreadsheetComponent>
{
	/**
	 * Every other method reads this field without a null check.
	 */
	QSpreadsheetComponent target = null;

	public boolean acceptDrop( XDropContext dropContext )
	{
		// The drop point is converted from the source component's coordinates into the spreadsheet
		// component's before the hit test. Any result that is not a RowColumn rejects the drop.
		Object nObj = target.getCellAtLocation( SubxSwingUtilities.convertPoint(dropContext.getComponent(), dropContext.getLocation(), target.getComponent() ) );

		if( !(nObj instanceof RowColumn) )
			return false;

		RowColumn rowCol = (RowColumn) nObj;
		
		List files = null;
		// Either transfer failure is printed and leaves files null, which then rejects the drop.
		try {
			files = (List) dropContext.getTransferable().getTransferData( DataFlavor.javaFileListFlavor );
		} catch ( UnsupportedFlavorException e ) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if( files == null )
				return false;

		// Only the first file in the list is used.
		File file = (File) files.get( 0 );
		if( !SubxImage.canRead( file ) )
			return false;

		String fileName = HtmlHandler.addProtocolPrefix( ProtocolRegistry.instance().getFileProtocol(), file.getAbsolutePath() );

		XImageManager imageCache = XImageManager.cFactory.getInstance( SubxUtilities.findImageManagerClient( target.getComponent() ) );
		// The image is keyed by the protocol-prefixed absolute path. It is loaded only when the
		// manager does not already hold it.
		SubxImage image = imageCache.findImage( fileName );
		if( image == null ) {
			image = imageCache.getImage( fileName, true );
		}
		
		// The HTML and the target cell are resolved before the operation runs and held in finals
		// that the anonymous operation captures.
		final String data = new HtmlHandler( file, "", HtmlHandler.Type.IMAGE ).getContents();
		final QCell cell = target.getProjection().getCellAt( rowCol.row, rowCol.column );
		
		target.perform(Messages.getString( "CellImageFileDropTarget_InsertImageUndoName"), new VoidOperation()
					{
						public void execute()
						{
							cell.setStringValue( data );
						}
					});		
		return true;
	}

	public void setTarget( QSpreadsheetComponent target )
	{
		this.target = target;
	}

	public boolean supportsFlavor( DataFlavor flavor )
	{
		return flavor.match( DataFlavor.javaFileListFlavor );
	}

	public DataFlavor getPreferredDataFlavor()
	{
		return DataFlavor.javaFileListFlavor;
	}

	public boolean updateDrag( XDropContext dropContext )
	{
		// The first offered flavor that is a file list decides the result. The drop action is set
		// to Copy, and the result is whether the projection allows setting that cell.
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
