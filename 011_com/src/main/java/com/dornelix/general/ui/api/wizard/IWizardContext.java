/*
 * Services a wizard pane reaches through its context: shared state, messages, content-change
 * notices, wizard.
 */
package com.dornelix.general.ui.api.wizard;

public interface IWizardContext
{
    public Object getState();
    
    public void showMessageDialog(String message, String title, int type);
    
    public void paneContentsChanged(WizardPane pane);
    
    public XWizard getWizard();
}
