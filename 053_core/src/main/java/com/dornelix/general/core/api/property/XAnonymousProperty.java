package com.dornelix.general.core.api.property;

import com.dornelix.general.core.internal.property.AnonymousProperty;

/**
 * A property that any IHasAnonymousProperties can hold, known by its name alone. A persistent one
 * is saved with its holder; a copyable one goes along when its holder is copied.
 */
public interface XAnonymousProperty<V> extends XProperty<IHasAnonymousProperties, V>
{
	final class Factory
	{
		/**
		 * The persistent, copyable property name.
		 */
		public <V> XAnonymousProperty<V> get( final String name, final Class<V> valueClass )
		{
			return get( name, null, valueClass, true, true );
		}

		public <V> XAnonymousProperty<V> get( final String name, final String label, final Class<V> valueClass )
		{
			return get( name, label, valueClass, true, true );
		}

		public <V> XAnonymousProperty<V> get( final String name, final Class<V> valueClass, final boolean persistent, final boolean copyable )
		{
			return get( name, null, valueClass, persistent, copyable );
		}

		/**
		 * The property of that name. Properties are kept by name: asked for again, the first one
		 * made is given back, whatever the other arguments.
		 */
		public <V> XAnonymousProperty<V> get( final String name, final String label, final Class<V> valueClass, final boolean persistent, final boolean copyable )
		{
			return AnonymousProperty.get( name, label, valueClass, persistent, copyable );
		}

		/**
		 * The anonymous property of the same name and value class as property (itself when it is
		 * anonymous), so that objects may store named properties in an anonymous store.
		 */
		public <V> XAnonymousProperty<V> getAnalog( final XProperty<?, V> property )
		{
			if( property instanceof XAnonymousProperty )
				return (XAnonymousProperty<V>) property;
			return get( property.getName(), property.getValueClass() );
		}
	}

	Factory cFactory = new Factory();

	String getLabel();

	boolean isPersistent();

	boolean isCopyable();
}
