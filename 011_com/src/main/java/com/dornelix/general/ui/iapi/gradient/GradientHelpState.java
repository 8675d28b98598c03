package com.dornelix.general.ui.iapi.gradient;

public class GradientHelpState {
    /**
     * Contributors implement this interface to supply access to gradient help state.
     */
    public interface HelpContributor {
        /**
         * Set the <code>GradientHelpState</code>.
         *
         * @param state the state
         */
        void setHelpState(GradientHelpState state);
    }

    /**
     * Owner of the gradient help state.
     */
    public interface HelpOwner {
        /**
         * Called when the help context changes, allowing updates of displayed
         * messages to occur.
         */
        void helpContextChanged();
    }

    private String helpText;
    private HelpOwner ownerOfThisState;
    private static final String sDefaultHelp = Messages.getString("GradientHelpState_Help_HoverToCustomize"); //$NON-NLS-1$

    public GradientHelpState(HelpOwner owner) {
        helpText = sDefaultHelp;
        this.ownerOfThisState = owner;
    }
    
    /**
     * Set the help text for this state.
     */
    public void setHelpText(String help) {
        helpText = help;
        ownerOfThisState.helpContextChanged();
    }
    
    /**
     * Reset the help.
     */
    public void release() {
        setHelpText(sDefaultHelp);
    }
    
    /**
     * Retrieve the current help text.
     * 
     * @return the current help text
     */
    public String getHelpText() {
        return helpText;
    }
}
