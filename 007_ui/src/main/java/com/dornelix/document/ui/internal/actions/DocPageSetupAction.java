/*
 * Print action that runs the panel's page setup and is enabled only while the panel reports
 * canPageSetup.
 */
package com.dornelix.document.ui.internal.actions;

import com.dornelix.document.ui.iapi.actions.Printable;

public class DocPageSetupAction extends AbstractPrintAction {
    public void performAction(Printable panel)
      {panel.doPageSetup();}
    @Override
    protected boolean isEnabled(Printable panel)
      {return panel.canPageSetup();}
}
