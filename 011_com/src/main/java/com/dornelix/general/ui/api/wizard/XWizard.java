package com.dornelix.general.ui.api.wizard;

import com.dornelix.general.ui.iapi.wizard.Wizard;

import java.awt.Component;

/**
 * A wizard which shows the current pane of a chain of IWizlets.  Each pane
 * keeps track of what its next transition is.
 * <br><br>
 * No business logic should go into a XWizard, all that should go into a IWizlet.
 */
public interface XWizard extends IWizardContext
{
	/**
	 * Interface fields are implicitly static and final, so this single factory is shared by all
	 * callers.
	 */
	public static final Factory factory = new Factory();
	
    /**
     * Callback used by panes to accept or veto a transition.
     */
    public static interface Transition
    {
        public void accept();
        
        public void veto();
    }
    
    /**
     * Called by a wizlet after a pane transition is accepted, to show newPane for that wizlet.
     */
    public void transition(WizardPane newPane, IWizlet wizlet);
    
    /**
     * Finish the wizard on behalf of the given wizlet.
     */
    public void finish(IWizlet wizlet);
    
    /**
     * Clean up all resources in order to prepare for garbage collection.  The wizard should
     * be removed from the UI close to the time this is called.  The intent is to flush
     * out all references to help prevent memory leaks.
     */
    public void dispose();

    /**
     * Creates wizards without exposing the implementing class.
     */
    public static class Factory
    {
        public XWizard create(String _title)
        {
            // Each call builds a new Wizard, keeping the implementing class out of callers' code.
            return new Wizard(_title);
        }
    }

    /**
     * The component displaying the wizard.
     */
    public Component getComponent();
}
