package com.dornelix.general.ui.iapi.actions;

import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;

import java.awt.event.ActionEvent;

/**
 * Abstract class to handle Actions that view a value (T) through an IWidget<T>.
 * When IWidget is fired, this class calls: <br>
 * <br>
 * performAction(IWidget<T>) <br>
 * <br>
 * with the widget that is the source of the event.
 * 
 * 
 * @param <T> The type of the value that the Action "views"
 *
 */
public abstract class AbstractWidgetAction<T> extends AbstractInspectorAction<T> {
	protected IUpdatable updatable;
	
	/**
	 * Do nothing
	 */
	public AbstractWidgetAction()
	{
		// Leaves both the name and the updatable unset.
		this(null, null);
	}
	
    /**
     * 
     * @param name The Action's name 
     */
    public AbstractWidgetAction(String name)
    {
        this(null, name);
    }
    
	public AbstractWidgetAction(IUpdatable updatable)
	{
		this(updatable, null);
	}
	
	/**
	 * 
	 * @param name The Action's name
	 * @param updatable The IUpdatable that will be updated after the Action is performed
	 */
	public AbstractWidgetAction(IUpdatable updatable, String name)
	{
		// Null arguments skip their setters, so setName is never called with null.
		if ( name != null )
			setName(name);
		if ( updatable != null )
			setUpdatable(updatable);
	}
	
	/**
	 * Set the IUpdatable that will be updated as a consequence of using the action.
	 * @param updatable
	 */
	public void setUpdatable(IUpdatable updatable)
	{
		this.updatable = updatable;
	}
	
	/**
     * Passes the widget that fired the event to performAction(IWidget), or raises
     * a soft exception if the event source is not an IWidget.
	 */
	protected void performAction( final ActionEvent e) {
		// Any event source that is not an IWidget raises a soft exception, and
		// performAction(IWidget) is not called.
		final IWidget<T> wdgt = IWidget.Utilities.getAsWidget(e.getSource());
	    if ( wdgt != null )
	    	performAction(wdgt);
	    else
	    	SoftException.raise("com.dornelix.general.ui.actions", "Widget Action "+getName()+" not wired to an IWidget");
	}
	
	/**
	 * Perform the action for the widget
	 * @param widget The widget that fired the action
	 */
	protected abstract void performAction(IWidget<T> widget);

	@Override
	protected void didPerformAction(ActionEvent e)
	{
		// The updatable is refreshed after the superclass's post-perform step, and only when one
		// was set.
		super.didPerformAction(e);
		if ( updatable != null )
			updatable.update();
	}
	
   

}
