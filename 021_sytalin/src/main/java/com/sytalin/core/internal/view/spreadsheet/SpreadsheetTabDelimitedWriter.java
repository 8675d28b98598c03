/*
 * Renders a spreadsheet range as tab-separated text for clipboard transfer, offering the flavors
 * that the system flavor map lists for the STRING, TEXT and UNICODE TEXT natives. write() builds
 * the text once into an in-memory StringWriter and it is cached in outputString. It is then served
 * as a String or as bytes in the flavor's charset, depending on the requested flavor. Values
 * containing tabs, newlines or quotes are quoted except in SingleCellWriter, and a full-sheet
 * write temporarily leaves outline mode.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.FlavorMap;
import java.awt.datatransfer.SystemFlavorMap;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class SpreadsheetTabDelimitedWriter extends AbstractTextDelimitedWriter {
    
    /**
     * Built once at class initialization and shared by every instance; getSupportedFlavors returns
     * this same array, so changing its entries affects all callers.
     */
    static DataFlavor[] sSupportedFlavors = buildSupportedFlavors();
    
    protected StringWriter stringWriter = new StringWriter();
    
    /**
     * Null until the first transfer request, then reused for every later request on either
     * transfer path.
     */
    protected String outputString;
    
    public SpreadsheetTabDelimitedWriter(QInternalFullProjection view,QInternalProjectionRange range,boolean fullPrecision) {
        // Row and column headers are both included by default.
        this(view, range, fullPrecision, true, true);
    }
    
    public SpreadsheetTabDelimitedWriter(QFullProjection view,QInternalProjectionRange range,boolean fullPrecision,boolean includeRowHeaders,boolean includeColumnHeaders) {
        super(view,range,fullPrecision, includeRowHeaders, includeColumnHeaders);
        writer = new PrintWriter(stringWriter);
    }

    public SpreadsheetTabDelimitedWriter(QFullProjection view,QInternalProjectionRange selection,boolean fullPrecision) {
        this(view, selection, fullPrecision, true, true);
    }
    
    protected void writeDelimiter() {
        writer.write("\t");
    }
    
    protected void writeEndOfLine() {
        writer.write("\n");
    }
    
    protected String kosherString(String src) {
        boolean needsSurroundingQuotes = false;
        
        // A value with an embedded tab gets surrounding quotes so the tab is not read as a column
        // break, and a"b becomes "a""b".
        if (src.indexOf("\t") != -1 || src.indexOf("\n") != -1 || src.indexOf("\"") != -1)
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
            // Restoring in finally means a failed write still leaves the view's outline mode as it
            // was.
            if (changedOutlineMode)
                view.doToggleOutlineMode();
        }
    }
    
    public Object getTransferData0(DataFlavor flavor) throws UnsupportedFlavorException,IOException {
        if (!isDataFlavorSupported(flavor))
            throw new UnsupportedFlavorException(flavor);
        if (outputString == null)
        {
            write();
            outputString = stringWriter.toString();
        }
        
        // Flavors represented by String get the string itself,
        // all others get an InputStream
        if (flavor.getRepresentationClass().equals(String.class))
            return outputString; 
        else {
            // A flavor without a charset parameter gets platform-default bytes; an unknown charset
            // name throws UnsupportedEncodingException, which is an IOException.
            String charset = flavor.getParameter("charset"); //$NON-NLS-1$
            return new ByteArrayInputStream(charset == null ? outputString.getBytes() : outputString.getBytes(charset));
        }
    }
    
    public Object getApplicationTransferable() {
        if (outputString == null)
        {
            write();
            outputString = stringWriter.toString();
        }
        return outputString;
    }

    public static DataFlavor[] getSupportedFlavors() {
        return sSupportedFlavors;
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

    private static DataFlavor[] buildSupportedFlavors() {
        FlavorMap flavorMap = SystemFlavorMap.getDefaultFlavorMap();
        
        String[] natives = new String[] { "STRING", "TEXT", "UNICODE TEXT" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // Each native name maps to one flavor or to null; nulls are skipped below, and repeated
        // flavors are kept as they are.
        Map<String, DataFlavor> map = flavorMap.getFlavorsForNatives(natives);
        
        ArrayList<DataFlavor> list = new ArrayList<DataFlavor> (map.size());
        
        // The order of the result follows the map's key iteration order.
        for (Iterator<String> it = map.keySet().iterator(); it.hasNext(); ) {
            String key = it.next();
            DataFlavor value = map.get(key);
            if (value != null) {
                list.add(value);
            }
        }
        
        DataFlavor[] flavors = new DataFlavor[list.size()];
        return list.toArray(flavors); 
    }
    
    /**
     * Writes values unquoted at full precision with both header options on, so tabs, newlines and
     * quotes inside a value pass through unchanged.
     */
    public static class SingleCellWriter extends SpreadsheetTabDelimitedWriter {

        public SingleCellWriter(QInternalFullProjection view, QInternalProjectionRange range) {
            super(view, range, true);
        }

        @Override
        public String kosherString(String src) {
            return src;
        }
    }
}
