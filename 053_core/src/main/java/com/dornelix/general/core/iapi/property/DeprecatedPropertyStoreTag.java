package com.dornelix.general.core.iapi.property;

import com.dornelix.general.core.internal.property.PropertyStoreTag;

/**
 * The property store tag of older files, read into an anonymous property store.
 */
public class DeprecatedPropertyStoreTag extends PropertyStoreTag
{
	public DeprecatedPropertyStoreTag( final String name )
	{
		super( name );
	}
}
