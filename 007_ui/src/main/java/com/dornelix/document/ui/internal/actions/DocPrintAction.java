/*
 * Print action that prints the panel and is enabled only while the panel reports canPrint.
 */
package com.dornelix.document.ui.internal.actions;

import com.dornelix.document.ui.iapi.actions.Printable;

public class DocPrintAction extends AbstractPrintAction {
    public void performAction(Printable panel)
      {panel.doPrint();}
    @Override
    protected boolean isEnabled(Printable panel)
      {return panel.canPrint();}
}
