/*
 * Writes a whole spreadsheet view into a caller-supplied stream or PrintWriter, splitting values
 * with a single caller-chosen character; no range is given (null is passed up) and clipboard
 * transfer is not offered. Values are quoted by kosherString and rows end with the platform line
 * separator via println. In full-precision mode, numeric cells are printed through decimalFormat
 * instead of their displayed text.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.engine.iapi.QInternalCell;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

public class SpreadsheetDelimitedTextWriter extends AbstractTextDelimitedWriter {
	final String delimiter;
	
	public SpreadsheetDelimitedTextWriter(OutputStream outputStream, QFullProjection view, boolean fullPrecision, boolean writeRowHeaders, boolean writeColumnHeaders, char delimiterCharacter) {
		this(new PrintWriter(outputStream), view, fullPrecision, writeRowHeaders, writeColumnHeaders, delimiterCharacter);
	}
	
	public SpreadsheetDelimitedTextWriter(PrintWriter writer, QFullProjection view, boolean fullPrecision, boolean writeRowHeaders, boolean writeColumnHeaders, char delimiterCharacter) {
		super(view, null, fullPrecision, writeRowHeaders, writeColumnHeaders);
		// Kept as a one-character string so that indexOf in kosherString searches for it
		// literally.
		delimiter = Character.toString( delimiterCharacter );
		super.writer = writer;
	}
	

	@Override
	protected void writeDelimiter() {
		writer.write(delimiter);
	}

	@Override
	protected void writeEndOfLine() {
		writer.println();
	}

	@Override
	protected String kosherString(String src) {
		// With a semicolon delimiter, a;b becomes "a;b" and a"b becomes "a""b"; any other value is
		// returned unchanged.
		if (   src.indexOf(delimiter) >= 0
			|| src.indexOf("\"") >= 0
			|| src.indexOf("\n") >= 0 ) {
			src = src.replaceAll("\"","\"\"");
			src = "\"".concat(src).concat("\"");
		}
		return src;
	}

    @Override
    protected void writeFullSpreadsheet() {
        // Temporarily toggle outline mode so we get the data, not the visible cells
        boolean changedOutlineMode = view.getRowAxis().isOutlineMode();

        try {
            if (changedOutlineMode)
                view.doToggleOutlineMode();
            
            super.writeFullSpreadsheet();
        } finally {
            if (changedOutlineMode)
                view.doToggleOutlineMode();
        }
    }
    
    /*
     * Transfers are not supported by this writer.
     */
    public Object getTransferData0(DataFlavor flavor)throws UnsupportedFlavorException, IOException { return null;}
	/**
	 * An empty flavor list and a false check leave callers nothing to request, and
	 * getTransferData0 returns null.
	 */
	public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[0]; }
	public boolean isDataFlavorSupported(DataFlavor flavor) { return false; }
	
	@Override
	protected void writeRowColumnValue(int row, int column) {
		// Only a non-null numeric cell takes the decimalFormat path; text, empty or missing cells
		// fall back to the formatted value requested with true.
		if (fullPrecision) {
			QInternalCell cell = view.getCellAt(row,column);
			if (cell == null || !cell.isNumber())
				writer.print(kosherString(view.getFormattedValueAt(row, column, true)));
			else
				writer.print(kosherString(decimalFormat.format(cell.getNumberValue())));
		}
		else
			writer.print(kosherString(view.getFormattedValueAt(row, column, false)));
	}

}
