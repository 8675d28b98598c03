package com.dornelix.general.core.iapi.property;

import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.internal.xml.XMLTagRegistry;

/**
 * Registers the value types that property stores save: each under a type name written in the
 * files, optionally with the tag that writes its values.
 */
public final class XXMLTagRegistry
{
	public static final XXMLTagRegistry cInstance = new XXMLTagRegistry();

	private XXMLTagRegistry()
	{
	}

	public void register( final Class<?> type, final String typeName )
	{
		XMLTagRegistry.instance().register( type, typeName );
	}

	public void register( final Class<?> type, final String typeName, final XMLTag tag )
	{
		XMLTagRegistry.instance().register( type, typeName, tag );
	}

	public void unregister( final Class<?> type )
	{
		XMLTagRegistry.instance().unregister( type );
	}
}
