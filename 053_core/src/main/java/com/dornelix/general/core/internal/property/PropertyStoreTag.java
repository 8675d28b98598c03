package com.dornelix.general.core.internal.property;

import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XAnonymousPropertyStore;
import com.dornelix.general.core.iapi.xml.XMLMapTag;
import com.dornelix.general.core.internal.xml.XMLTagRegistry;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes an anonymous property store as a map from property name to value (persistent properties
 * only; values of any registered type) and reads it back into a new store.
 */
public class PropertyStoreTag extends XMLMapTag
{
	public PropertyStoreTag( final String name )
	{
		super( name, XMLTagRegistry.instance().createTag( "key", String.class ), null, LinkedHashMap.class );
	}

	@Override
	public Object wrap( final Object value )
	{
		if( !( value instanceof AnonymousPropertyStore ) )
			return value;
		final Map<String, Object> map = new LinkedHashMap<String, Object>();
		for( final Map.Entry<XAnonymousProperty<?>, Object> entry : ( (AnonymousPropertyStore) value ).getPersistentValues().entrySet() )
			map.put( entry.getKey().getName(), entry.getValue() );
		return map;
	}

	/**
	 * A store with the values read, under the properties of their names (made provisionally for
	 * names not known yet).
	 */
	@SuppressWarnings( { "unchecked", "rawtypes" } )
	@Override
	public Object unwrap( final Object value )
	{
		if( !( value instanceof Map ) )
			return value;
		final XAnonymousPropertyStore store = XAnonymousPropertyStore.cFactory.create();
		for( final Map.Entry<?, ?> entry : ( (Map<?, ?>) value ).entrySet() )
		{
			if( entry.getKey() != null && entry.getValue() != null )
				store.set( (XAnonymousProperty) AnonymousProperty.getForReading( entry.getKey().toString() ), entry.getValue() );
		}
		return store;
	}
}
