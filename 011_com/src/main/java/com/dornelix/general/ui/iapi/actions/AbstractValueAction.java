package com.dornelix.general.ui.iapi.actions;

import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.widgets.IWidget;

import java.util.Collection;

/**
 * Abstract class to handle Actions that view a value (T) through an IWidget<T>.
 * When IWidget is fired, this class calls: <br>
 * <br>
 * setValue(T) <br>
 * <br>
 * with the current value of the widget. Getters for the enabled state,
 * options and current value are getEnabled, getOptions and getValue.
 * 
 * 
 * @param <T> The type of the value that the Action "views"
 *
 */
public abstract class AbstractValueAction<T> extends AbstractWidgetAction<T> {
	
	public AbstractValueAction()
	{
		super();
	}
	
	public AbstractValueAction(IUpdatable updatable, String name)
	{
		super(updatable, name);
	}
	
	public AbstractValueAction(IUpdatable updatable)
	{
		super(updatable);
	}
	public AbstractValueAction(String name)
	{
		super(name);
	}

	/**
     * <b>DO NOT OVERRIDE</b> this method. Instead, implement setValue
	 * 
	 * Passes the widget's current value to setValue.
	 */
	final protected void performAction(IWidget<T> widget) {
		// Only the widget's value is used; the widget itself is not passed on.
		setValue(widget.getValue());
	}

	/**
     * <b>DO NOT OVERRIDE</b> this method. Instead, implement the value methods
     * <br>
     * <br> Updates the enabled state, current value and, if available, the options
     * of the action.
	 */
	final protected void updateAction() {
		// The superclass update runs first, so getEnabled() has the final say on the enabled
		// state.
		super.updateAction();
        
		setEnabled( getEnabled() );
		// The current value is set before the options are refreshed.
		setCurrentValue(getValue());
		Collection<? extends T> options = getOptions();
		// Null leaves the widget's previous options in place.
		if ( options != null )
			setCurrentOptions(options);
	}

	/**
	 * Set the value specified by the widget
	 * @param value The value to set
	 */
	protected abstract void setValue(T value);

	/**
	 * @return The current value of the selected widgets
	 */
	protected abstract T getValue();

	/**
	 * @return <code>true</code> if the action should be set to be enabled, otherwise 
	 * <code>false</code>
	 */
	protected boolean getEnabled()
	{
		return true;
	}

	/**
	 * @return The possible list of values that this action may set based on the
	 * context.
	 * 
	 * If null, the current options are left unchanged
	 */
	protected Collection<? extends T> getOptions() {
		// With this default the options are never touched.
		return null;
	}
}
