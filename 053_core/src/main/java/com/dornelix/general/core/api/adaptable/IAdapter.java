package com.dornelix.general.core.api.adaptable;

import java.util.Set;

/**
 * Adapts objects of some kinds to further interfaces. Adapters are registered under the extension
 * point com.dornelix.general.core.adapters as adapter elements naming their class; each one is
 * asked about every object and answers null or an empty set for objects it does not handle.
 */
public interface IAdapter
{
	public <T> T adapt( Object input, Class<T> type );

	public Set<Class<?>> getAllInterfaces( Object input );
}
