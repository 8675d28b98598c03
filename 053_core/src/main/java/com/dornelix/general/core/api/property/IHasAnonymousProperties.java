package com.dornelix.general.core.api.property;

/**
 * An object that keeps values for any anonymous property; it tells its listeners when one is set.
 */
public interface IHasAnonymousProperties extends IPropertyObject.Mutable
{
	<V> V get( XAnonymousProperty<V> property );

	<V> void set( XAnonymousProperty<V> property, V value );
}
