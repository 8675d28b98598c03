/*
 * Registers an application/xltable DataFlavor with the platform flavor map under the native name
 * XlTable, both as encoding and decoding; register only loads the class to run it.
 */
package com.sytalin.core.iapi.clipboard;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.SystemFlavorMap;

public class XlTableDataFlavor {

  public static final DataFlavor cXlTableDataFlavor;
    
  static {
      cXlTableDataFlavor = new DataFlavor("application/xltable", "XLTable Data");
      SystemFlavorMap systemFlavorMap = (SystemFlavorMap)SystemFlavorMap.getDefaultFlavorMap();
      systemFlavorMap.addUnencodedNativeForFlavor(cXlTableDataFlavor, "XlTable");
      systemFlavorMap.addFlavorForUnencodedNative("XlTable", cXlTableDataFlavor);
  }
  
  public static void register() {
      // Force the statics to get registered
  }
  
  
}
