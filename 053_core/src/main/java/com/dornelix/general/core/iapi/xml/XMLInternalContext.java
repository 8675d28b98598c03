package com.dornelix.general.core.iapi.xml;

import com.dornelix.general.core.api.xml.IXMLCompletionListener;
import com.dornelix.general.core.api.xml.XMLContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The context with the members only the XML layer and legacy readers use.
 */
public class XMLInternalContext extends XMLContext
{
	private static final ThreadLocal<XMLInternalContext> sCurrent = new ThreadLocal<XMLInternalContext>();

	private final List<MissingXMLableClassHandler> missingClassHandlers = new ArrayList<MissingXMLableClassHandler>();
	/** Global objects written, or to be referred to only: later writes refer to their ids. */
	private final Set<Object> written = Collections.newSetFromMap( new IdentityHashMap<Object,Boolean>() );
	private int nextId;

	/**
	 * The thread's current context, set by the reader or writer at work; null while nothing is read
	 * or written.
	 */
	public static XMLInternalContext getCurrentContext()
	{
		return sCurrent.get();
	}

	/**
	 * Makes the context current for this thread; null drops it.
	 */
	public static void setContext( final XMLInternalContext context )
	{
		if( context == null )
			sCurrent.remove();
		else
			sCurrent.set( context );
	}

	public List<IXMLCompletionListener> getCompletionListeners()
	{
		return completionListeners;
	}

	public void pushMissingClassHandler( final MissingXMLableClassHandler handler )
	{
		missingClassHandlers.add( handler );
	}

	public MissingXMLableClassHandler popMissingClassHandler()
	{
		return missingClassHandlers.isEmpty() ? null : missingClassHandlers.remove( missingClassHandlers.size() - 1 );
	}

	/**
	 * The handler for elements whose class is unknown, or null.
	 */
	public MissingXMLableClassHandler getMissingClassHandler()
	{
		return missingClassHandlers.isEmpty() ? null : missingClassHandlers.get( missingClassHandlers.size() - 1 );
	}

	/**
	 * The id of a global object, giving it the next free one (from 0) when it has none; the object
	 * is then only referred to, not written.
	 */
	public Integer forceIdForGlobalObject( final Object object )
	{
		return forceIdForGlobalObject( object, true );
	}

	/**
	 * @param referenceOnly whether the object counts as written, so that writes only refer to it
	 */
	public Integer forceIdForGlobalObject( final Object object, final boolean referenceOnly )
	{
		Integer id = idsByObject.get( object );
		if( id == null )
		{
			id = Integer.valueOf( nextId++ );
			idsByObject.put( object, id );
			objectsById.put( id.toString(), object );
		}
		if( referenceOnly )
			written.add( object );
		return id;
	}

	/**
	 * Whether the global object has been written, or is only referred to.
	 */
	public boolean isWritten( final Object object )
	{
		return written.contains( object );
	}

	/**
	 * Records a global object read under the id.
	 */
	public void putGlobalObject( final String id, final Object object )
	{
		objectsById.put( id, object );
	}

	/**
	 * Makes every id of the old object stand for the new one, so later references resolve to it.
	 */
	public void swapGlobalIdReference( final Object oldObject, final Object newObject )
	{
		for( final Map.Entry<String,Object> entry : objectsById.entrySet() )
		{
			if( entry.getValue() == oldObject )
				entry.setValue( newObject );
		}
		final Integer id = idsByObject.remove( oldObject );
		if( id != null )
			idsByObject.put( newObject, id );
		if( written.remove( oldObject ) )
			written.add( newObject );
	}
}
