package com.dornelix.general.core.iapi.property;

import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

/**
 * Reading and copying properties of objects whose classes are known only at run time.
 */
public final class PropertyUtilities
{
	private PropertyUtilities()
	{
	}

	/**
	 * The value of property on target; where target stands for several differing objects, the
	 * first of their values.
	 */
	@SuppressWarnings( { "unchecked", "rawtypes" } )
	public static <V> V genericGet( final Object target, final XProperty<?, V> property )
	{
		try
		{
			return (V) ( (XProperty) property ).get( (IPropertyObject) target );
		}
		catch( final MultipleValueException e )
		{
			return (V) e.getFirstValue();
		}
	}

	/**
	 * The value of property on target, which must be a single object.
	 *
	 * @throws IllegalStateException when target has several values
	 */
	@SuppressWarnings( { "unchecked", "rawtypes" } )
	public static <V> V getSingle( final Object target, final XProperty<?, V> property )
	{
		try
		{
			return (V) ( (XProperty) property ).get( (IPropertyObject) target );
		}
		catch( final MultipleValueException e )
		{
			throw new IllegalStateException( property.getName() + " has several values", e );
		}
	}

	/**
	 * Sets on target each of its settable properties that source also has, where the values
	 * differ.
	 */
	@SuppressWarnings( { "unchecked", "rawtypes" } )
	public static void synchronizePropertiesFrom( final Object target, final Object source )
	{
		for( final XProperty property : XPropertyIntrospector.cInstance.allProperties( target.getClass() ) )
		{
			if( property.getTargetClass().isInstance( source ) && property.canSet( (IPropertyObject) target ) )
			{
				final Object value = genericGet( source, property );
				if( !ObjectUtilities.equals( value, genericGet( target, property ) ) )
					property.set( (IPropertyObject) target, property.cast( value ) );
			}
		}
	}

	/**
	 * Whether the properties that both objects have hold equal values.
	 */
	@SuppressWarnings( "rawtypes" )
	public static boolean equalProperties( final Object a, final Object b )
	{
		if( a == b )
			return true;
		if( a == null || b == null )
			return false;
		for( final XProperty property : XPropertyIntrospector.cInstance.allProperties( a.getClass() ) )
		{
			if( property.getTargetClass().isInstance( b ) && !ObjectUtilities.equals( genericGet( a, property ), genericGet( b, property ) ) )
				return false;
		}
		return true;
	}
}
