package com.dornelix.general.ui.iapi.actions;

import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.widgets.IWidget;

/**
 * Abstract class to handle Actions that just "fire off" a widget. Implementations
 * pass in an IWidget<Void> which causes the method action() to be called.<br>
 * <br>
 * When IWidget is fired, the query this class implements will generally be of
 * the form: <br>
 * <pre>
 * action(IWidget)
 * {
 * 		get useful information from widget
 * 		perform action
 * }
 * </pre>
 * and getEnabled will return a state based on property/contextual knowledge
 * 
 * 
 *
 */
public abstract class AbstractVoidAction extends AbstractWidgetAction<Void> {
    
    /**
     * Does nothing
     */
    public AbstractVoidAction()
    {
        super();
    }
    
    public AbstractVoidAction(IUpdatable updatable, String name)
    {
        super(updatable, name);
    }
    
    public AbstractVoidAction(IUpdatable updatable)
    {
        super(updatable);
    }
    public AbstractVoidAction(String name)
    {
        super(name);
    }

	/**
     * <b>DO NOT OVERRIDE</b> this method. Instead, implement action() and getEnabled().
	 * 
	 * Calls action().
	 */
	final protected void performAction(IWidget<Void> widget) {
		// The widget is ignored; a Void widget carries no value.
		action();
	}

	/**
     * <b>DO NOT OVERRIDE</b> this method. Instead, implement getEnabled()
     * <br>
     * <br> Updates the enabled state of the action.
	 */
	final protected void updateAction() {
		// The superclass update runs first, so getEnabled() has the final say on the enabled
		// state.
		super.updateAction();
        
		setEnabled( getEnabled() );
	}

	/**
	 * Carry out the action
	 */
	abstract protected void action();
	
	/**
	 * @return <code>true</code> if the action should be set to be enabled, otherwise 
	 * <code>false</code>
	 */
	protected boolean getEnabled()
	{
		// Always enabled unless overridden.
		return true;
	}
}
