package com.dornelix.general.core.api.xml;

/**
 * A writer that puts the contents of delegating tags into entries of their own.
 */
public interface IDelegatingXMLWriter
{
	public IDelegatingXMLWriter createDelegateWriter( String id );
}
