/*
 * Converts a full projection range to and from CSV or tab-delimited text. The two getters build a
 * spreadsheet writer over the range's projection, with flags for full precision and for row and
 * column headers, and return the writer's transferable as a string. The two setters parse the text
 * into raw spreadsheet data and paste it into the range's selection, returning the range the paste
 * produces.
 */
package com.sytalin.core.iapi.view.spreadsheet;

import com.sytalin.core.api.grid.range.QFullProjectionRange;
import com.sytalin.core.iapi.data.RawSpreadsheetData;
import com.sytalin.core.internal.view.spreadsheet.SpreadsheetCSVWriter;
import com.sytalin.core.internal.view.spreadsheet.SpreadsheetTabDelimitedWriter;
import com.dornelix.general.core.iapi.data.BufferedLineReader;
import com.dornelix.general.core.iapi.data.CSVFieldParser;
import com.dornelix.general.core.iapi.data.TabDelimitedFieldParser;

import java.io.IOException;
import java.io.StringReader;

public class QCsvUtilities {
  
  public static String getCsv(QFullProjectionRange qRange, boolean fullPrecision, boolean includeRowHeaders, boolean includeColumnHeaders) {
    
    // The public range must be the internal implementation, or this cast throws
    // ClassCastException.
    QInternalFullProjectionRange range =
        (QInternalFullProjectionRange) qRange;
    
    SpreadsheetCSVWriter w = new SpreadsheetCSVWriter(range.getProjection(), range, fullPrecision, includeRowHeaders, includeColumnHeaders);
    
    // The text is the string form of the writer's application transferable.
    return w.getApplicationTransferable().toString();
    
  }
  
  public static String getTsv(QFullProjectionRange qRange, boolean fullPrecision, boolean includeRowHeaders, boolean includeColumnHeaders) {
    
    QInternalFullProjectionRange range =
        (QInternalFullProjectionRange) qRange;
    
    // This call mirrors getCsv, but with a tab-delimited writer.
    SpreadsheetTabDelimitedWriter w = new SpreadsheetTabDelimitedWriter(range.getProjection(), range, fullPrecision, includeRowHeaders, includeColumnHeaders);
    
    return w.getApplicationTransferable().toString();
    
  }
  
  public static QFullProjectionRange setTsv(QFullProjectionRange qRange, String tsv) {
    try {
      QInternalFullProjectionRange range =
          (QInternalFullProjectionRange) qRange;
      
      // The string is read line by line through a StringReader and split into fields by the tab
      // parser.
      RawSpreadsheetData data = 
          RawSpreadsheetData.rawDataFromDelimitedText(
              new BufferedLineReader(new StringReader(tsv)), 
              new TabDelimitedFieldParser());
      
      // The returned range is whatever pasteGridIntoSelection reports, not necessarily the range
      // passed in.
      return range.pasteGridIntoSelection(data);
      
    }
    catch (IOException ex) {
      // The checked IOException from reading is rethrown unchecked, so callers need no throws
      // clause.
      throw new RuntimeException(ex);
    }
  }
  
  public static QFullProjectionRange setCsv(QFullProjectionRange qRange, String csv) {
    
    try {
      QInternalFullProjectionRange range =
          (QInternalFullProjectionRange) qRange;
      
      // This path matches setTsv, but fields are split by the CSV parser.
      RawSpreadsheetData data = 
          RawSpreadsheetData.rawDataFromDelimitedText(
              new BufferedLineReader(new StringReader(csv)), 
              new CSVFieldParser());
      
      return range.pasteGridIntoSelection(data);
      
    }
    catch (IOException ex) {
      throw new RuntimeException(ex);
    }
  }
}
