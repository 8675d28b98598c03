/*
 * Print action that opens the panel's print preview and is enabled only while the panel reports
 * canPrintPreview.
 */
package com.dornelix.document.ui.internal.actions;

import com.dornelix.document.ui.iapi.actions.Printable;

public class DocPrintPreviewAction extends AbstractPrintAction {
    public void performAction(Printable panel)
      {panel.doPrintPreview();}
    @Override
    protected boolean isEnabled(Printable panel)
      {return panel.canPrintPreview();}
}
