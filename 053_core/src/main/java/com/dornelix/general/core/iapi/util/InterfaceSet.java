package com.dornelix.general.core.iapi.util;

import java.util.LinkedHashSet;

/**
 * A set of interfaces (or classes), in the order added.
 */
public class InterfaceSet extends LinkedHashSet<Class<?>>
{
	private static final long serialVersionUID = 1L;

	/**
	 * Keeps only the types that the class is assignable to.
	 */
	public void retainSupertypesOf( final Class<?> clazz )
	{
		removeIf( type -> !type.isAssignableFrom( clazz ) );
	}
}
