package com.dornelix.general.core.iapi.property;

import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;

import java.lang.reflect.Method;

/**
 * An object whose abstract bean methods are generated (see XPropertyObjectGenerator): a getter
 * reads get(property, getDefaultValue(property)), a setter calls set and canSet&lt;Name&gt; calls
 * canSet; any other abstract method goes to unknownMethod.
 */
public interface IGenericPropertyStore<T>
{
	<V> V get( XProperty<? super T, V> property, V defaultValue ) throws MultipleValueException;

	/**
	 * The value of a property that is not set.
	 */
	<V> V getDefaultValue( XProperty<? super T, V> property );

	Object unknownMethod( Method method, Object[] arguments );

	/**
	 * A store whose generated setters work too. It does not extend IGenericPropertyStore (it
	 * repeats its methods), so that implementing it does not bring in a member type named Mutable.
	 */
	interface Mutable<T>
	{
		<V> V get( XProperty<? super T, V> property, V defaultValue ) throws MultipleValueException;

		<V> V getDefaultValue( XProperty<? super T, V> property );

		Object unknownMethod( Method method, Object[] arguments );

		<V> boolean canSet( XProperty<? super T, V> property );

		<V> void set( XProperty<? super T, V> property, V value );
	}
}
