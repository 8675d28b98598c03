package com.dornelix.general.core.api.property;

import com.dornelix.general.core.internal.property.BeanProperty;

/**
 * A named property of the objects implementing a target interface, read and written through that
 * interface's bean methods: get&lt;Name&gt; or is&lt;Name&gt;, set&lt;Name&gt; and canSet&lt;Name&gt;.
 * Properties are created once, as constants of their interface, and compared by identity.
 */
public interface XProperty<T extends IPropertyObject, V>
{
	/**
	 * Told of changes of one property of one target.
	 */
	interface Listener<T, V>
	{
		void propertyDidChange( T object, XProperty<? extends T, ? extends V> property, V oldValue, V newValue );
	}

	final class Factory
	{
		/**
		 * The property name of targetClass; asked again for the same class and name it gives the
		 * same property.
		 */
		public <T extends IPropertyObject, V> XProperty<T, V> create( final Class<T> targetClass, final String name, final Class<V> valueClass )
		{
			return BeanProperty.create( targetClass, name, valueClass );
		}

		/**
		 * A property with no value, standing for an action on the target.
		 */
		public <T extends IPropertyObject> XProperty<T, Void> createVoid( final Class<T> targetClass, final String name )
		{
			return create( targetClass, name, Void.class );
		}
	}

	Factory cFactory = new Factory();

	String getName();

	Class<T> getTargetClass();

	Class<V> getValueClass();

	/**
	 * The value as the property's value class; null stays null.
	 */
	V cast( Object value );

	V get( T target ) throws MultipleValueException;

	/**
	 * The value, or the first of the values when target holds several.
	 */
	default V getOrFirst( final T target )
	{
		try
		{
			return get( target );
		}
		catch( final MultipleValueException e )
		{
			return cast( e.getFirstValue() );
		}
	}

	/**
	 * @throws PropertyException when the target has no such property or refuses the value
	 */
	void set( T target, V value );

	boolean canSet( T target );

	/**
	 * Tells listener of the changes of this property of target, which must be an
	 * IPropertyObject.Mutable.
	 */
	void addListener( T target, Listener<? super T, ? super V> listener );

	void removeListener( T target, Listener<? super T, ? super V> listener );
}
