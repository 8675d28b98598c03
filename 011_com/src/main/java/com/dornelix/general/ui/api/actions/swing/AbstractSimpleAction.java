package com.dornelix.general.ui.api.actions.swing;

import java.awt.event.ActionEvent;

/**
 * This is an abstract implementation of AbstractSubxAction for the simple case when there is no state the needs
 * to be kept while performing the action between the performAction and the updateAction. It uses a perform method to
 * describe the work to perform. After the perform is done, the action will fire the property change event for the
 * "ActionPerformed" property. This lets the wrapping widgets know that they are done.
 *
 *
 */
public abstract class AbstractSimpleAction extends AbstractSubxAction {

    /**
     * constructor for subclasses
     */
    public AbstractSimpleAction() {
    }

    /**
     * constructor for subclasses
     * @param name the name for the Action
     */
    public AbstractSimpleAction(String name) {
        // setName runs after this(), so any name set during init is replaced.
        this();
        setName(name);
    }

    /**
     * This will be called when the action is performed. After the action is performed, it will perform a
     * firePropertyChange for the "ActionPerformed" property
     *
     * @param e the action that occurred to cause this method to be called.
     */
    @Override
    protected void performAction(ActionEvent e) {
        // If perform throws, ActionPerformed is not fired.
        perform();
        // Null old and new values always pass the change filter, so this fires on every run.
        firePropertyChange("ActionPerformed", null, null);
    }

    /** {@inheritDoc} */
    @Override
    protected void updateAction() {
        // super enables the action first; getIsEnabled then decides the final state.
        super.updateAction();
        setEnabled(getIsEnabled());
    }

    /**
     * This indicates to the Action whether it should be enabled.
     *
     * @return true if the action should be enabled, false otherwise
     */
    protected boolean getIsEnabled() {
        return true;
    }

    /**
     * This is called to perform the work. When this is complete, the action will fire a property change event to
     * notify its listeners that it is done.
     */
    protected abstract void perform();

}
