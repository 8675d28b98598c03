package com.dornelix.general.core.api.collection;

import java.util.Iterator;
import java.util.Spliterators;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * An iterator that can also stand in a for-each loop. Most implementations return themselves from
 * iterator(), so they can be walked only once.
 */
public interface SubxIterator<T> extends Iterator<T>, Iterable<T>
{
	/** The elements not yet walked, as a sequential stream that consumes this iterator. */
	public default Stream<T> stream()
	{
		return StreamSupport.stream( Spliterators.spliteratorUnknownSize( this, 0 ), false );
	}
}
