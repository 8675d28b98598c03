/*
 * Renders a spreadsheet range as comma-separated text for clipboard transfer, offering a single
 * CSV flavor. Each constructor points the inherited writer at an in-memory StringWriter. The first
 * call to getTransferData0 or getApplicationTransferable runs write() and caches the text in
 * csvString, so later calls on either path reuse it. Values are quoted by kosherString, and a
 * full-sheet write temporarily leaves outline mode and restores it afterwards.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.iapi.clipboard.CSVDataFlavor;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.dornelix.general.core.iapi.clipboard.ApplicationTransferable;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class SpreadsheetCSVWriter extends AbstractTextDelimitedWriter implements Transferable, ApplicationTransferable {

	static {
		// Runs once at class initialization, before any flavor method reads cCSVDataFlavor.
		CSVDataFlavor.register();
	}
	
	protected StringWriter stringWriter = new StringWriter();
	/**
	 * Null until the first transfer request, then set once and never cleared, so the text reflects
	 * the sheet as it was at that first request.
	 */
	protected String		csvString;
	
	public SpreadsheetCSVWriter(QInternalFullProjection view,QInternalProjectionRange selection) {
		this(view,selection,false);
	}
	
	public SpreadsheetCSVWriter(QInternalFullProjection view,QInternalProjectionRange range,boolean fullPrecision) {
		super(view,range,fullPrecision);
		// Whatever write() sends through writer accumulates in stringWriter, which the transfer
		// methods read.
		writer = new PrintWriter(stringWriter);
	}

	public SpreadsheetCSVWriter(QInternalFullProjection view,QInternalProjectionRange selection,boolean writeRowHeaders,boolean writeColumnHeaders) {
		this(view,selection,false,writeRowHeaders,writeColumnHeaders);
	}
	
	public SpreadsheetCSVWriter(QInternalFullProjection view,QInternalProjectionRange range,boolean fullPrecision,boolean writeRowHeaders,boolean writeColumnHeaders) {
		super(view,range,fullPrecision,writeRowHeaders,writeColumnHeaders);
		writer = new PrintWriter(stringWriter);
	}
	
	public Object getTransferData0(DataFlavor flavor) throws UnsupportedFlavorException,IOException {
		if (!isDataFlavorSupported(flavor))
			throw new UnsupportedFlavorException(flavor);
		if (csvString == null)
		{
			write();
			csvString = stringWriter.toString();
		}
		// Bytes use the platform default charset, and a new stream is made on each call so every
		// reader starts at the beginning.
		return new ByteArrayInputStream(csvString.getBytes());
	}
	
	public Object getApplicationTransferable() {
		if (csvString == null)
		{
			write();
			csvString = stringWriter.toString();
		}
		return csvString;
	}

	public static DataFlavor[] getSupportedFlavors() {
		return new DataFlavor[] { CSVDataFlavor.cCSVDataFlavor };
	}
	
	public DataFlavor[] getTransferDataFlavors() {
		return getSupportedFlavors();
	}
	
	public static boolean supportsFlavor(DataFlavor flavor) {
		DataFlavor[] flavs = getSupportedFlavors();
		for (int i=0;i<flavs.length;i++)
			if (flavs[i].equals(flavor))
				return true;
		return false;
	}
	
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return supportsFlavor(flavor);
	}
	
	protected void writeDelimiter() {
		writer.write(",");
	}
	
	protected void writeEndOfLine() {
		writer.write("\n");
	}
	
	/**
	 * Quotes a value that contains a comma, newline or double quote, doubling any inner quotes:
	 * 1,2 becomes "1,2" and a"b becomes "a""b". Any other value passes unchanged.
	 */
	protected String kosherString(String src) {
		boolean needsSurroundingQuotes = false;
		if (src.indexOf(",") != -1 ||
			src.indexOf("\n") != -1 ||
			src.indexOf("\"") != -1)
			needsSurroundingQuotes = true;

		if (needsSurroundingQuotes) {
			src = src.replaceAll("\"","\"\"");
			src = "\"".concat(src).concat("\"");
		}

		return src;
	}
    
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
    
}
