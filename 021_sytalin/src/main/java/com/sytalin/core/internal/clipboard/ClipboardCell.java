package com.sytalin.core.internal.clipboard;

import com.sytalin.core.iapi.data.RawSpreadsheetData;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjectionCellRange;

/**
 * ClipboardCell represents a cell range copied to the clipboard,
 * held as a RawSpreadsheetData object.
 */
public class ClipboardCell
{
    protected RawSpreadsheetData rawData;

    public ClipboardCell(QInternalFullProjection view, QInternalFullProjectionCellRange range)
    {
        // Taken once at construction; getRawData returns this same instance on every call.
        rawData = RawSpreadsheetData.rawDataFromSelection(view, range);
    }
    public RawSpreadsheetData getRawData()
    { return rawData; }
}
