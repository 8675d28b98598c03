package com.dornelix.general.core.api.property;

import java.util.Collections;
import java.util.Set;

/**
 * An object carrying anonymous properties.
 */
public interface IHasProperties
{
	/**
	 * Carries no property.
	 */
	IHasProperties cNoProperties = new IHasProperties()
	{
		public <T> T get( final XAnonymousProperty<T> key )
		{
			return null;
		}

		public Set<XAnonymousProperty<?>> getKeys()
		{
			return Collections.emptySet();
		}

		public boolean hasProperties()
		{
			return false;
		}
	};

	<T> T get( XAnonymousProperty<T> key );

	/**
	 * The properties that have a value.
	 */
	Set<XAnonymousProperty<?>> getKeys();

	boolean hasProperties();
}
