package com.dornelix.general.core.iapi.xml;

import com.dornelix.general.core.api.xml.XMLDataWriter;

/**
 * A data writer whose content goes in an entry of its own, and whose value may still be unread
 * from the document it came from.
 */
public abstract class XMLDelegatingDataWriter extends XMLDataWriter
{
	public boolean shouldDelegate()
	{
		return true;
	}

	/**
	 * Whether the value was never read from its source, so its entry can be copied as it is.
	 */
	public abstract boolean neverLoaded();

	/**
	 * Where the unread value is kept (the reader's source location).
	 */
	public abstract Object getUnloadedSourceLocation();

	/**
	 * Reads the value from its source so that it can be written.
	 */
	public abstract void loadValue();
}
