/*
 * Checks whether the system clipboard offers text by filtering its flavors and letting DataFlavor
 * pick the best text flavor; the content is not inspected for tabs.
 */
package com.sytalin.core.iapi.clipboard;

import com.dornelix.general.core.iapi.clipboard.SystemClipboard;

import java.awt.datatransfer.DataFlavor;
import java.util.ArrayList;

public class TabDelimitedDataFlavor {
  public static boolean clipboardContainsTabDelimitedValues() {
      if (getBestTextFlavor() != null) {
          return true;
      }
      return false;
  }
  
  public static DataFlavor getBestTextFlavor() {
      return DataFlavor.selectBestTextFlavor(getTextDataFlavors(SystemClipboard.instance().getAvailableDataFlavors()));
  }

  private static DataFlavor[] getTextDataFlavors(DataFlavor[] iFlavors) {
      // A null array passes through, and selectBestTextFlavor then returns null, so the check
      // reports false.
      if (iFlavors == null) {
          return null;
      }
  
      ArrayList<DataFlavor> list = new ArrayList<DataFlavor>(iFlavors.length);
      for (int i = 0; i < iFlavors.length; i++) {
          // Keeps any plain subtype, or application types represented as String; e.g. from
          // text/plain and image/png only text/plain survives.
          if (iFlavors[i].getSubType().equals("plain") || (iFlavors[i].getPrimaryType().equals("application") && iFlavors[i].getRepresentationClass().equals(String.class))) {
              list.add(iFlavors[i]);
          }
      }
  
      DataFlavor[] results = new DataFlavor[list.size()];
      return list.toArray(results);
  }



}
