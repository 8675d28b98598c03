package com.dornelix.general.core.api.property;

/**
 * An object that keeps its text format in anonymous properties (the analogs of the text format
 * properties), with its own rules for which may be set and what they default to.
 */
public interface IHasAnonymousTextFormat extends IHasAnonymousProperties
{
	<T extends IPropertyObject, V> boolean canSetProperty( XProperty<T, V> property );

	/**
	 * The value the property has while not set, or null for the general default.
	 */
	<T extends IPropertyObject, V> V overrideDefaultPropertyValue( XProperty<T, V> property );

	IPropertyObject.Mutable.Listener[] getPropertyListeners();
}
