/*
 * Shared state for one DHTML export: maps from matrices, categories, cell formats and formats to
 * their emitted names or ids, counters that hand out fresh ids, and named output streams.
 */
package com.sytalin.core.iapi.dhtml;

import com.sytalin.core.api.QFormat;
import com.sytalin.core.api.grid.format.QSingleCellFormat;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalMatrix;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

public interface DHTMLContext
{
	public Map<QInternalMatrix, String> getTableNames();
	public Map<QInternalCategory, String> getCategoryNames();
	public Map<QSingleCellFormat, Integer> getCellFormatIdMap();
	public Map<QFormat, Number>getLineStylesMap();
	public OutputStream getOutputStream(String name, String suffix) throws IOException;
	public int nextTableIndex();
	public int nextCellFormatId();
	public int nextLineStyleId();
}
