/*
 * Pairs a type with the property constants it declares, both read-only; XPropertyIntrospector
 * builds one per declaring type and caches it.
 */
package com.dornelix.general.core.iapi.property;

import com.dornelix.general.core.api.property.XProperty;

import java.util.Collections;
import java.util.List;

/**
 * An interface together with the properties it declares (its XProperty constants).
 */
public final class XPropertyInterface<T>
{
	private final Class<T> type;
	private final List<XProperty<?, ?>> properties;

	XPropertyInterface( final Class<T> type, final List<XProperty<?, ?>> properties )
	{
		this.type = type;
		// The list is wrapped, not copied, so callers must not change the list they pass in.
		this.properties = Collections.unmodifiableList( properties );
	}

	public Class<T> getInterface()
	{
		return type;
	}

	public List<XProperty<?, ?>> getProperties()
	{
		return properties;
	}

	@Override
	public String toString()
	{
		return type.getName() + properties;
	}
}
