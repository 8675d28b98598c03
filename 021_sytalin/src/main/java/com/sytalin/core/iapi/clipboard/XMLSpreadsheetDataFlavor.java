/*
 * Registers an XML spreadsheet DataFlavor with the platform flavor map under the native name XML
 * Spreadsheet in both directions, and checks whether the system clipboard currently offers it.
 */
package com.sytalin.core.iapi.clipboard;

import com.dornelix.general.core.iapi.clipboard.SystemClipboard;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.SystemFlavorMap;

public class XMLSpreadsheetDataFlavor {
  public static final DataFlavor cXMLSpreadsheetDataFlavor;
    
  static {
      cXMLSpreadsheetDataFlavor = new DataFlavor("xml/xml-spreadsheet", "XMLSpreadsheet");
      SystemFlavorMap systemFlavorMap = (SystemFlavorMap)SystemFlavorMap.getDefaultFlavorMap();
      systemFlavorMap.addUnencodedNativeForFlavor(cXMLSpreadsheetDataFlavor, "XML Spreadsheet");
      systemFlavorMap.addFlavorForUnencodedNative("XML Spreadsheet", cXMLSpreadsheetDataFlavor);
  }
  
  /**
   * An empty call that loads the class so its static registration runs.
   */
  public static void register() {
      // Force the statics to get registered
  }
  
  public static boolean clipboardContainsXMLSpreadsheet() {
      return SystemClipboard.instance().isDataFlavorAvailable(cXMLSpreadsheetDataFlavor);
  }
  
  
}
