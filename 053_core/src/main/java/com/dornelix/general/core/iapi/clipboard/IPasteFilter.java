package com.dornelix.general.core.iapi.clipboard;

/**
 * Says which of the objects being pasted may be pasted.
 */
public interface IPasteFilter<T>
{
	boolean accept( T object );
}
