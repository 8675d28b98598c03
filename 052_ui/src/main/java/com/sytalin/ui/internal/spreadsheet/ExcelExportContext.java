/*
 * Keeps the export state for writing views out as worksheets: each view gets a file name the first
 * time it is stored, and later lookups reuse it. ensureViewStored assigns names on demand, while
 * worksheetNameForView needs an earlier assignment and throws otherwise.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;

import java.util.HashMap;
import java.util.Map;

public class ExcelExportContext
{
    /**
     * Keyed by the projection's own equals and hashCode, so a view maps to a single name.
     */
    public Map<QInternalFullProjection, String> viewWorksheetMap = new HashMap<QInternalFullProjection, String>();

    /**
     * The next number to hand out; it starts at 1 and only grows.
     */
    public int nextViewIndex = 1;
    public int numberOfBlankColumnsOnLeft = 0;
    public int numberOfBlankRowsOnTop = 0;

	public String ensureViewStored(QInternalFullProjection view)
	{
		String viewName = viewWorksheetMap.get(view);
		if (viewName == null)
			viewName = writeViewToWorksheetMap(view);
		return viewName;
	}
	
	public String worksheetNameForView(QInternalFullProjection view)
	{
        String viewName = viewWorksheetMap.get(view);
		if ( viewName == null )
			throw new RuntimeException("views should already have a worksheet name");
		return viewName;
	}
	
	public boolean isViewStored(QInternalFullProjection view)
	{
        String viewName = viewWorksheetMap.get(view);
		boolean isViewStored = false;
		if ( viewName != null )
			isViewStored = true;
		return isViewStored;
	}
	
	private String writeViewToWorksheetMap(QInternalFullProjection view)
	{
		// The index is read and then incremented, so names run sheet001.htm, sheet002.htm and so
		// on; past 999 they simply grow longer, as in sheet1000.htm.
		String numberPart = String.valueOf(nextViewIndex++);

		// zero-pad the index to at least three digits
		while (numberPart.length() < 3)
			numberPart = "0".concat(numberPart);

		String name = "sheet".concat(numberPart).concat(".htm");

		viewWorksheetMap.put(view, name);

		return name;
	}
}
