package com.dornelix.general.core.api.property;

import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.internal.property.AnonymousPropertyStore;

/**
 * Values of anonymous properties. A null value removes the property.
 */
public interface XAnonymousPropertyStore extends IHasProperties, SubxPublicCloneable
{
	final class Factory
	{
		public XAnonymousPropertyStore create()
		{
			return new AnonymousPropertyStore();
		}

		/**
		 * A store holding the copyable properties of store.
		 */
		public XAnonymousPropertyStore create( final XAnonymousPropertyStore store )
		{
			return store.clone();
		}

		/**
		 * A tag whose value is a store; it writes the persistent properties and reads them back.
		 */
		public XMLTag createTag( final String name )
		{
			return AnonymousPropertyStore.createTag( name );
		}
	}

	Factory cFactory = new Factory();

	<V> void set( XAnonymousProperty<V> property, V value );

	int size();

	/**
	 * Whether a persistent property has a value.
	 */
	boolean containsArchivableProperties();

	/**
	 * Sets here every property of source.
	 */
	void copyAllPropertiesFrom( IHasProperties source );

	/**
	 * Sets every property of this store on target, which tells its listeners.
	 */
	void copyAllPropertiesTo( IHasAnonymousProperties target );

	/**
	 * Sets here every property of store.
	 */
	void addAllProperties( XAnonymousPropertyStore store );

	/**
	 * A store with the copyable properties of this one.
	 */
	XAnonymousPropertyStore clone();
}
