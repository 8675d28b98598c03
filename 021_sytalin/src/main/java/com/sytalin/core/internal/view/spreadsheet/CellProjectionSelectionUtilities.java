/*
 * Supports clipboard work on a cell selection: registering the export writers it offers, reading
 * pasted data back, and writing that data into the selected cells. Pasting walks every visible row
 * and column of the projection that the selection overlaps. It first scans them for calculated
 * cells, then writes inside one matrix setValues call. The raw data is laid over that area in
 * order, either once or tiled.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.iapi.data.RawSpreadsheetData;
import com.sytalin.core.internal.clipboard.ClipboardCell;
import com.sytalin.core.internal.clipboard.SpreadsheetXLTableWriter;
import com.sytalin.engine.api.IValueSetter;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.iapi.QInternalValueFactory;
import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.clipboard.ApplicationClipboard;
import com.dornelix.general.core.iapi.clipboard.SubxTransferableCollection;
import com.dornelix.general.core.iapi.numberformat.InputParser;
import com.dornelix.general.core.iapi.numberformat.NumberFormatTypes;

import java.awt.datatransfer.DataFlavor;
import java.util.List;

public class CellProjectionSelectionUtilities 
{
	/**
	 * Each writer is registered under every data flavor it reports. HTML and XL table writers are
	 * added only when not running on OS X. The tab-delimited writer, or its single-cell form for a
	 * one-cell selection, and the CSV writer are always added.
	 */
	public static void contributeTransferables(CellProjectionSelection selection, SubxTransferableCollection transferableCollection)
	{
		if(!Platform.isOSX())
		{
			SpreadsheetHTMLWriter writer = new SpreadsheetHTMLWriter(selection.getProjection(), selection, true);
			DataFlavor[] flavors = writer.getTransferDataFlavors();
			for(int i = 0; i < flavors.length; i++) transferableCollection.addDataFlavor(flavors[i], writer);
			
			SpreadsheetXLTableWriter xlWriter = new SpreadsheetXLTableWriter(selection.getProjection(), selection);
			flavors = xlWriter.getTransferDataFlavors();
			for(int i = 0; i < flavors.length; i++) transferableCollection.addDataFlavor(flavors[i], xlWriter);

		}
		
		SpreadsheetTabDelimitedWriter maybeSingleCellWriter;
		if(selection.getCellCount() == 1) maybeSingleCellWriter =
			new SpreadsheetTabDelimitedWriter.SingleCellWriter(selection.getProjection(), selection);
		else maybeSingleCellWriter = new SpreadsheetTabDelimitedWriter(selection.getProjection(), selection, true);
			
		DataFlavor[] tdFlavors = maybeSingleCellWriter.getTransferDataFlavors();
		for(int i = 0; i < tdFlavors.length; i++) transferableCollection.addDataFlavor(tdFlavors[i], maybeSingleCellWriter);
		
		SpreadsheetCSVWriter csvWriter = new SpreadsheetCSVWriter(selection.getProjection(), selection);
		tdFlavors = csvWriter.getTransferDataFlavors();
		for(int i = 0; i < tdFlavors.length; i++) transferableCollection.addDataFlavor(tdFlavors[i], csvWriter);
	}
	
    /**
     * Row and column bounds come from the leaf item counts of the projection axes. Rows or columns
     * that are collapsed, or that the selection does not overlap, are skipped, and they do not
     * consume raw data.
     */
    public static void hammerData(final CellProjectionSelection selection, final RawSpreadsheetData rawData,
    	final boolean repeatData)
    {
       	final Projection projection = selection.getProjection();
       	final int rowEnd = projection.getRowAxis().getLeafItemCount(),
       		columnEnd = projection.getColumnAxis().getLeafItemCount();
       	
    	// The short-circuit stops calling isCellCalculated once one calculated cell is found. With
    	// no user delegate, no prompt is shown and the paste goes on.
    	boolean warnOfCalculatedCells = false;
    	for(int row = 0; row < rowEnd; row++)
    		if(selection.overlapsRow(row) && !projection.getRowAxis().isOffsetCollapsed(row))
    		{
		    	   for(int column = 0; column < columnEnd; column++)
		    		   if(selection.overlapsColumn(column) && !projection.getColumnAxis().isOffsetCollapsed(column))
		    	   			warnOfCalculatedCells = warnOfCalculatedCells || projection.isCellCalculated(row, column);
		    }
	
    	if(warnOfCalculatedCells && selection.getUserDelegate() != null && 		
	    	selection.getUserDelegate().confirm(
  			  Messages.getString("SpreadsheetSelection22"), 
  			  Messages.getString("SpreadsheetSelection23"), false) == 
  			ReturnState.State.No) return;
	    	
	    final List<XRange> ranges = selection.getContiguousCoordinateRanges();
	    projection.getMatrix().setValues(ranges, new IValueSetter()
	    {
	    	public void setValues(QContext context)
	    	{
	    		boolean ignoreValidationErrors = false;
	    		int currentGridColumn = 0, currentGridRow = 0;
	    		XCoordinate.Mutable coordinate = XCoordinate.cFactory.createMutable(projection.getMatrix().getArity());
			    for(int row = 0; row < rowEnd; row++)
			    	if(selection.overlapsRow(row) && !projection.getRowAxis().isOffsetCollapsed(row))
			    	{
			    		currentGridColumn = 0;
			    		for(int column = 0; column < columnEnd; column++)
	    	   			{
				    		if(selection.overlapsColumn(column) && !projection.getColumnAxis().isOffsetCollapsed(column))
				    		{
				    			// The raw indices count only visited cells. For example, 2x2 data
				    			// over a 3x3 selection with repeatData reads data columns 0,1,0
				    			// and data rows 0,1,0.
				    			QValue value = rawData.getField(currentGridRow, currentGridColumn);
				    			
				    			projection.getCoordinateAt(row, column, coordinate);

				    			// Non-numeric input is reparsed from its string using the target
				    			// cell's number format. For percent formats, null is passed
				    			// instead of the format.
				    			if(!value.isNumber())
				    			{
				    				INumberFormat.Single checkFormatType = projection.getCellFormatFor(coordinate).getNumberFormat();				    				
									boolean checkPercent = checkFormatType.getType() == NumberFormatTypes.cPercent;
									value = QInternalValueFactory.cInstance.createByParsing(
						    			value.getStringRepresentation(), checkPercent ? null : checkFormatType, new InputParser.NumberFormatPair());								
				    			}
				    		
				    			// The constraint's validate returns null for an acceptable value.
				    			boolean valid = projection.getMatrix().getCellValueConstraint(coordinate).validate(value) == null;
				    			// Only the first invalid value prompts. A No throws
				    			// OperationCanceledException to abort the whole paste. Any other
				    			// answer, or a missing delegate, stops further prompts. Invalid
				    			// cells are still emptied, not written.
				    			if(!valid && !ignoreValidationErrors) 
				    				if(selection.getUserDelegate() != null &&
				    				 	selection.getUserDelegate().confirm(
				    				 	"<HTML>" + Messages.getString("CellProjectionSelectionUtilities_PasteConstraintViolationMessage") + 
				    				 	"<BR><BR>"	+ Messages.getString("CellProjectionSelectionUtilities_PasteConstraintViolationQuery"), 
				    				 	Messages.getString("CellProjectionSelectionUtilities_PasteConstraintViolationTitle"), false) ==
				    				 		ReturnState.State.No) throw new OperationCanceledException();
				    				else ignoreValidationErrors = true;
				    				
				    			if(valid) context.setValue(coordinate, value);
				    			else context.setEmpty(coordinate);
				    				
								// When the data's columns run out, the index wraps to zero.
								// Without repeatData, the rest of this row is left untouched.
								if(++currentGridColumn >= rawData.getColumnCount())
								{
									currentGridColumn = 0;
									if(!repeatData) break;
								}	
				    		}
	    	   			}
		    			// Reaching the last data row ends the paste unless repeatData is set, in
		    			// which case the data starts again from its first row.
		    			if(++currentGridRow >= rawData.getRowCount())
						{
							currentGridRow = 0;
							if(!repeatData) return;
						}
			    	}
	    	}
	    });
    }
    
    /**
     * Clipboard content in the internal cell-selection format is preferred. Otherwise the data is
     * parsed from the clipboard, and any exception is rethrown wrapped in a RuntimeException.
     */
    public static RawSpreadsheetData getRawDataFromClipboard()
    {
		ApplicationClipboard ac = ApplicationClipboard.instance();
		boolean haveClipboardCell = ac.isTypeAvailable(ProjectionSelection.cClipboardCellSelection);
		RawSpreadsheetData retVal = null;
		if(haveClipboardCell)
		{
			ClipboardCell selection = ac.get(ProjectionSelection.cClipboardCellSelection);    			
			retVal = selection.getRawData();
		}
		else
			try {
					retVal = RawSpreadsheetData.rawDataFromClipboard();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
		return retVal;
    }
}
