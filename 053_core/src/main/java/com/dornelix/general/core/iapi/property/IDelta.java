package com.dornelix.general.core.iapi.property;

/**
 * A change to a property value, applied to the current value.
 */
public interface IDelta<V>
{
	/**
	 * The new value for the current value (which may be null).
	 */
	V apply( V value );
}
