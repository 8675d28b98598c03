/*
 * Adapts an IContextUpdatableAction to the Swing action base class. The constructor hooks a
 * listener into the wrapped action so that its property changes are re-fired from this wrapper and
 * its update-state changes call update(); teardown removes that listener and tears the wrapped
 * action down. Perform dispatches on the wrapped action's type. IContextAction gets the Swing
 * event wrapped as XActionEvent, and IContextInspectorAction gets the source widget's value.
 * Update lets the wrapped action refresh itself, then pulls its value and options into this
 * wrapper. getValue consults the wrapped action's properties before the wrapper's own.
 */
package com.dornelix.general.ui.iapi.actions;

import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.ui.api.actions.IContextAction;
import com.dornelix.general.ui.api.actions.IContextInspectorAction;
import com.dornelix.general.ui.api.actions.IContextInspectorListAction;
import com.dornelix.general.ui.api.actions.IContextUpdatableAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.widgets.IWidget;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.Map;

public class ContextActionWrapper<T>
	extends AbstractSwingContextAction<T>
{

	protected IContextUpdatableAction action;

	private static final Logger sLogger = Logger.getLogger("com.dornelix.general.ui.actions.ActionWrapper");

	/** Action ID. Value = String. */
	public static final String cActionID = "id";

	/**
	 * Held in a field so teardown can remove the same instance it added.
	 */
	private IContextUpdatableAction.Listener listener = new IContextUpdatableAction.Listener(){

		@Override
		public void propertyChanged(IContextUpdatableAction sender,
				String property, Object oldValue, Object newValue)
		{
			ContextActionWrapper.this.firePropertyChange(property, oldValue, newValue);
		}

		@Override
		public void updateStateChanged(IContextUpdatableAction action)
		{
			ContextActionWrapper.this.update();
		}
	};

	public ContextActionWrapper(IActionContext context, IContextUpdatableAction action)
	{
		// The wrapped action and its listener are in place before setContext, so any update that
		// call triggers already finds them.
		this.action = action;
		this.action.addListener(this.listener);
		this.setContext(context, false);
	}

	@Override
	protected void performAction(ActionEvent e)
	{
		// Checked first, so an action that implements both action interfaces is always performed
		// as an IContextAction.
		if (this.action instanceof IContextAction)
		{
			((IContextAction)this.action).performAction(this.context, new EventWrapper(e));
		} else if (this.action instanceof IContextInspectorAction)
		{
			IWidget<T> source = IWidget.Utilities.getAsWidget(e.getSource());
			// A null from getAsWidget is only logged as a warning; nothing is set on the action.
			if (source != null)
			{
				T value = source.getValue();
				((IContextInspectorAction)this.action).setValue(this.context, value);
			} else
			{
				sLogger.log(
					Level.cWarning,
					"Non inspector widget firing IInspectorAction - {0}",
					this.action.toString());
			}
		} else
		{
			// Any wrapped action that is neither kind fails on perform with its class in the
			// message.
			throw new RuntimeException("Bogus action class: "+this.action.getClass().toString());
		}
	}

	@Override
	protected void _updateAction()
	{
		// The wrapped action refreshes its own state first, so the value and options read below
		// reflect the current context.
		this.action.update(this, this.context);
		if (this.action instanceof IContextInspectorAction)
		{
			if (this.action instanceof IContextInspectorListAction)
			{
				// Options are pushed before the value, and only for list actions.
				this.setCurrentOptions(((IContextInspectorListAction)this.action).getPossibleValues(this.context));
			}
			this.setCurrentValue((T) ((IContextInspectorAction)this.action).getValue(this.context));
		}
	}

	@Override
	public boolean runInTransaction()
	{
		return this.action.runInTransaction();
	}

	@Override
	public boolean runSynchronously()
	{
		return this.action.runSynchronously();
	}
	
	@Override
	public void setup(Map<String,Object> settings)
		throws ConfigurationException
	{
		super.setup(settings);
		// The id is copied only when present; "context-menu-name" is copied even if its value is
		// null.
		if (settings.get(cActionID) != null)
		{
			this.setID((String)settings.get(cActionID));
		}
		if (settings.containsKey("context-menu-name"))
		{
			this.putValue("context-menu-name", settings.get("context-menu-name"));
		}
		// The wrapped action is set up last, after the wrapper's own settings, and receives the
		// wrapper itself together with the same map.
		this.action.setup(this, settings);
	}

	@Override
	public void teardown()
	{
		// The listener is removed before the wrapped action's teardown, so property events fired
		// during that teardown no longer reach this wrapper.
		super.teardown();
		this.action.removeListener(this.listener);
		this.action.teardown();
	}

	public void setID(String id)
	{
		this.putValue(cActionID, id);
	}

	public String getID()
	{
		return (String) this.getValue(cActionID);
	}

	protected void noTargetDuringUpdate()
	{
		this.setEnabled(false);
	}

	protected void noTargetDuringPerform()
	{
		// Logs at info level and sounds the default toolkit beep to signal that perform had
		// nothing to act on.
		sLogger.log(Level.cInfo, "No target during perform for {0}", this.getClass().getName());
		Toolkit.getDefaultToolkit().beep();
	}

	public IContextUpdatableAction getWrappedAction()
	{
		return this.action;
	}

	/** Check the wrapped action first, then self. */
	@Override
	public Object getValue(String key)
	{
		// A non-null property of the wrapped action hides any value stored on the wrapper. For
		// example, if the wrapped action reports an "id", getID returns that id even after setID
		// was called here.
		Object value = this.action.getProperty(key);
		if (value == null)
		{
			value = super.getValue(key);
		}
		return value;
	}

	/**
	 * Exposes only the command, modifiers and source of the Swing event to context actions.
	 */
	public static class EventWrapper
		implements XActionEvent
	{
		ActionEvent e;

		EventWrapper(ActionEvent e)
		{
			this.e = e;
		}

		@Override
		public String getActionCommand()
		{
			return this.e.getActionCommand();
		}

		@Override
		public int getModifiers()
		{
			return this.e.getModifiers();
		}

		@Override
		public Object getSource()
		{
			return this.e.getSource();
		}
	}

}
