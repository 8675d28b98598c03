package com.dornelix.general.ui.api.wizard;

/**
 * This manages a section of the panes of a wizard.  It keeps track
 * of the next wizlet to transition to which handles the next panes.
 */
public interface IWizlet extends IWizardContext
{
    /**
     * Set the wizard this wizlet belongs to.
     * @param xWizard
     */
    public void setParentWizard(XWizard xWizard);

    /**
     * Set the next Wizlet in the chain
     * @param wizlet
     */
    public void setNext(IWizlet wizlet);

    /**
     * Get the next Wizlet in the chain
     */
    public IWizlet getNext();

    /**
     * Set the previous node in the chain
     * @param wizlet
     */
    public void setPrevious(IWizlet wizlet);

    /**
     * Get the previous node in the chain
     */
    public IWizlet getPrevious();

    /**
     * Each can-method pairs with the action method that follows it and tells the wizard whether
     * that action is available.
     */
    public boolean canAdvance();
    
    public void advance();

    public boolean canGoBack();
    
    public void goBack();

    public boolean canFinish();
    
    /**
     * In AbstractWizlet, finishing is passed along the chain to the last wizlet.
     */
    public void finish();
    
    public boolean canCancel();
    
    public void cancel();
    
    /**
     * Enters this wizlet at its first pane; the preceding wizlet passes itself as previousContext.
     */
    public void advanceToFirst(IWizardContext previousContext);
    
    /**
     * Return the currently visible pane.  This will be displayed in the 
     * middle of the wizard.
     */
    public WizardPane getCurrent();
    
    /**
     * Dispose of wizard/wrapper resources in order to prepare for garbage collection.
     */
    public void dispose();
}
