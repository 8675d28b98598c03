/*
 * Binds a context action to one property found by the introspector. setUp, called from the
 * two-argument constructor or from setup with the "property-interface" and "property-name"
 * settings, resolves that property. _updateAction then copies its value from the context's target
 * into the action and enables the action only when the property can be set there. performAction
 * writes the firing widget's value back. The target is looked up from the context by the
 * property's target class on every call rather than being stored.
 */
package com.dornelix.general.ui.iapi.actions;

import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.core.iapi.property.XPropertyIntrospector;
import com.dornelix.general.ui.api.widgets.IWidget;

import java.awt.event.ActionEvent;
import java.util.Map;

/**
 * An action that reads and writes a bean property on the context's target.
 */
public class BeanPropertyContextAction<
		T extends IPropertyObject.Mutable, V
	>
	extends AbstractSwingContextAction<V>
{

	/**
	 * Null until setUp runs, so an action made with the no-argument constructor needs
	 * setup(settings) before it is updated or performed.
	 */
	protected XProperty<T,V> property;

	public BeanPropertyContextAction()
	{
	}

	public BeanPropertyContextAction(
			Class<? extends T> clazz,
			String propertyName)
	{
		setUp(clazz, propertyName);
	}

	protected void setUp(
			Class<? extends T> clazz,
			String propertyName)
	{
		this.property = XPropertyIntrospector.cInstance.getProperty(
			clazz, propertyName);
		// A name the introspector cannot resolve fails here with the property and class in the
		// message, not later at update or perform time.
		if (this.property == null)
		{
			throw new NullPointerException(
				"No Property for "+propertyName+
				" on class " + clazz.getSimpleName());
		}
	}

	@SuppressWarnings("unchecked")
	protected T getTarget()
	{
		// The result may be null when the context offers no object of the target class;
		// _updateAction checks for that.
		return this.context.getInterface(this.property.getTargetClass());
	}

	@Override
	protected void performAction(ActionEvent e)
	{
		IWidget<V> widget = IWidget.Utilities.getAsWidget(e.getSource());
		// The widget's value is passed to the property setter as is, with no conversion.
		this.property.set(this.getTarget(), widget.getValue());
	}

	@Override
	public void setup(Map<String,Object> settings)
		throws ConfigurationException
	{
		super.setup(settings);
		@SuppressWarnings("unchecked")
		Class<? extends T> clazz = (Class<? extends T>) settings.get("property-interface");
		// A missing key yields null, which is handed on to setUp.
		String name = (String)settings.get("property-name");
		this.setUp(clazz, name);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void _updateAction()
	{
		T target = this.getTarget();
		// Enabled needs both a target and a settable property on it.
		this.setEnabled(target != null && this.property.canSet(target));
		// With no target the current value is left as it was; only the enabled state changes.
		if (target != null)
		{
			try
			{
				this.setCurrentValue(this.property.get(target));
			} catch (MultipleValueException e)
			{
				// When the property reports MultipleValueException the action shows no value
				// (null) instead of letting the exception escape.
				this.setCurrentValue(null);
			}
		}
	}

	@Override
	public boolean runInTransaction()
	{
		return false;
	}

}
