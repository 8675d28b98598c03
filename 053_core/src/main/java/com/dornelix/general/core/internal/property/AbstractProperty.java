package com.dornelix.general.core.internal.property;

import com.dornelix.general.core.api.notification.INotifier;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Objects;

/**
 * What named and anonymous properties share: value conversion and listeners.
 */
public abstract class AbstractProperty<T extends IPropertyObject, V> implements XProperty<T, V>
{
	private final String name;
	private final Class<V> valueClass;

	protected AbstractProperty( final String name, final Class<V> valueClass )
	{
		this.name = name;
		this.valueClass = valueClass;
	}

	public String getName()
	{
		return name;
	}

	public Class<V> getValueClass()
	{
		return valueClass;
	}

	/**
	 * Null and values of the value class are kept; a number is converted to a numeric value class
	 * (1.0 to Integer 1, 3 to Double 3.0); anything else throws ClassCastException.
	 */
	@SuppressWarnings( "unchecked" )
	public V cast( final Object value )
	{
		return (V) convert( value, getValueClass() );
	}

	/**
	 * value as an instance of type (a primitive type means its wrapper), converting numbers.
	 */
	public static Object convert( final Object value, final Class<?> type )
	{
		if( value == null || type == null )
			return value;
		final Class<?> boxed = box( type );
		if( boxed.isInstance( value ) )
			return value;
		if( value instanceof Number )
		{
			final Number number = (Number) value;
			if( boxed == Integer.class )
				return number.intValue();
			if( boxed == Double.class )
				return number.doubleValue();
			if( boxed == Float.class )
				return number.floatValue();
			if( boxed == Long.class )
				return number.longValue();
			if( boxed == Short.class )
				return number.shortValue();
			if( boxed == Byte.class )
				return number.byteValue();
			if( boxed == BigDecimal.class )
				return new BigDecimal( number.toString() );
			if( boxed == BigInteger.class )
				return BigInteger.valueOf( number.longValue() );
		}
		return boxed.cast( value );
	}

	/**
	 * The wrapper class of a primitive type, or type itself.
	 */
	public static Class<?> box( final Class<?> type )
	{
		if( !type.isPrimitive() )
			return type;
		if( type == int.class )
			return Integer.class;
		if( type == boolean.class )
			return Boolean.class;
		if( type == double.class )
			return Double.class;
		if( type == float.class )
			return Float.class;
		if( type == long.class )
			return Long.class;
		if( type == char.class )
			return Character.class;
		if( type == short.class )
			return Short.class;
		if( type == byte.class )
			return Byte.class;
		return Void.class;
	}

	public void addListener( final T target, final Listener<? super T, ? super V> listener )
	{
		if( target instanceof INotifier )
			( (INotifier) target ).addListener( new PropertyListener( listener ) );
	}

	public void removeListener( final T target, final Listener<? super T, ? super V> listener )
	{
		if( target instanceof INotifier )
			( (INotifier) target ).removeListener( new PropertyListener( listener ) );
	}

	@Override
	public String toString()
	{
		return name;
	}

	/**
	 * Hands the changes of this property to a property listener. Equal for the same property and
	 * listener, so that a new one removes the one added.
	 */
	private final class PropertyListener implements IPropertyObject.Mutable.Listener
	{
		private final Listener<? super T, ? super V> listener;

		PropertyListener( final Listener<? super T, ? super V> listener )
		{
			this.listener = listener;
		}

		@SuppressWarnings( { "unchecked", "rawtypes" } )
		public <O extends IPropertyObject.Mutable, W> void propertyDidChange( final O object, final XProperty<? super O, W> property, final W oldValue, final W newValue )
		{
			if( property == AbstractProperty.this )
				( (Listener) listener ).propertyDidChange( object, property, oldValue, newValue );
		}

		private AbstractProperty<T, V> getProperty()
		{
			return AbstractProperty.this;
		}

		@Override
		public boolean equals( final Object other )
		{
			return other instanceof AbstractProperty.PropertyListener && ( (AbstractProperty<?, ?>.PropertyListener) other ).getProperty() == getProperty()
				&& Objects.equals( ( (AbstractProperty<?, ?>.PropertyListener) other ).listener, listener );
		}

		@Override
		public int hashCode()
		{
			return System.identityHashCode( getProperty() ) * 31 + Objects.hashCode( listener );
		}
	}
}
