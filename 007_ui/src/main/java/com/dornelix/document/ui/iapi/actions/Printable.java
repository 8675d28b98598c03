/*
 * Print capabilities a target exposes: each can-method reports whether its matching do-method is
 * available.
 */
package com.dornelix.document.ui.iapi.actions;

public interface Printable {
  boolean canPrint();

  void doPrint();

  boolean canPrintPreview();

  void doPrintPreview();

  boolean canPageSetup();

  void doPageSetup();
}
