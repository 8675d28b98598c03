/*
 * Registers a CSV DataFlavor with the platform flavor map, in both directions against the native
 * clipboard format name Csv, so CSV data can be exchanged with the system clipboard.
 */
package com.sytalin.core.iapi.clipboard;

import com.dornelix.general.core.iapi.clipboard.SystemClipboard;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.SystemFlavorMap;

public class CSVDataFlavor {

  public static final DataFlavor cCSVDataFlavor;
    
  static {
      cCSVDataFlavor = new DataFlavor("text/comma-separated-values", "Comma Separated Values");
      SystemFlavorMap systemFlavorMap = (SystemFlavorMap)SystemFlavorMap.getDefaultFlavorMap();
      systemFlavorMap.addUnencodedNativeForFlavor(cCSVDataFlavor, "Csv");
      systemFlavorMap.addFlavorForUnencodedNative("Csv", cCSVDataFlavor);
  }
  
  /**
   * Calling this empty method loads the class, which runs the static registration once.
   */
  public static void register() {
      // Force the statics to get registered
  }
  
  public static boolean clipboardContainsCSV() {
    return SystemClipboard.instance().isDataFlavorAvailable(cCSVDataFlavor);
  }
  
    
}
