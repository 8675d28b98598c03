package com.dornelix.general.core.iapi.collection;

import java.util.Collections;
import java.util.Iterator;

public final class EmptyIterator
{
	private EmptyIterator()
	{
	}

	/**
	 * An iterator with no elements; the class only fixes the element type.
	 */
	public static <T> Iterator<T> getEmptyIterator( final Class<T> elementClass )
	{
		return Collections.emptyIterator();
	}
}
