package com.dornelix.general.core.api.property;

/**
 * A proposed change of an anonymous property, handed to permission checks as their context.
 */
public class AnonymousPropertyChangeContext<V>
{
	private final XAnonymousProperty<V> property;
	private final V oldValue;
	private final V newValue;

	public AnonymousPropertyChangeContext( final String propertyName, final Class<V> valueClass, final V oldValue, final V newValue )
	{
		this( XAnonymousProperty.cFactory.get( propertyName, valueClass ), oldValue, newValue );
	}

	public AnonymousPropertyChangeContext( final XAnonymousProperty<V> property, final V oldValue, final V newValue )
	{
		this.property = property;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	/**
	 * The class of contexts of any value type, as a typed class for generic declarations.
	 */
	@SuppressWarnings( "unchecked" )
	public static <V> Class<AnonymousPropertyChangeContext<V>> getClassType()
	{
		return (Class<AnonymousPropertyChangeContext<V>>) (Class<?>) AnonymousPropertyChangeContext.class;
	}

	public XAnonymousProperty<V> getProperty()
	{
		return property;
	}

	public V getOldValue()
	{
		return oldValue;
	}

	public V getNewValue()
	{
		return newValue;
	}
}
