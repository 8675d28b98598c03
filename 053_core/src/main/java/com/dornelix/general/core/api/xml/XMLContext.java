package com.dornelix.general.core.api.xml;

import com.dornelix.general.core.iapi.xml.XMLInternalContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * State shared by the objects of one document while it is read or written: a stack of values per
 * key, the global objects by id and the listeners to run once reading completes. Readers and
 * writers install their own as the thread's current context for the length of a document.
 */
public class XMLContext
{
	private static final String cTagVersionKey = "com.dornelix.general.core.xml.TagVersion";

	private final Map<String,List<Object>> stacks = new HashMap<String,List<Object>>();
	protected final List<IXMLCompletionListener> completionListeners = new ArrayList<IXMLCompletionListener>();
	/** The ids given to global objects, by identity. */
	protected final Map<Object,Integer> idsByObject = new IdentityHashMap<Object,Integer>();
	/** Global objects by id: those given ids, then those read under them. */
	protected final Map<String,Object> objectsById = new HashMap<String,Object>();

	/**
	 * The context of the document being read or written on this thread, or null.
	 */
	public static XMLContext getCurrentContext()
	{
		return XMLInternalContext.getCurrentContext();
	}

	/**
	 * The key under which the version of the document being read is pushed, as an Integer.
	 */
	public static String getTagVersionKey()
	{
		return cTagVersionKey;
	}

	public void push( final String key, final Object value )
	{
		List<Object> stack = stacks.get( key );
		if( stack == null )
		{
			stack = new ArrayList<Object>( 2 );
			stacks.put( key, stack );
		}
		stack.add( value );
	}

	/**
	 * Removes and returns the top value for the key, or null when there is none.
	 */
	public Object pop( final String key )
	{
		final List<Object> stack = stacks.get( key );
		if( stack == null || stack.isEmpty() )
			return null;
		return stack.remove( stack.size() - 1 );
	}

	/**
	 * The top value for the key, or null when there is none.
	 */
	public Object peek( final String key )
	{
		final List<Object> stack = stacks.get( key );
		if( stack == null || stack.isEmpty() )
			return null;
		return stack.get( stack.size() - 1 );
	}

	/**
	 * Replaces the top value for the key, pushing it when there is none, and returns the old one.
	 */
	public Object swap( final String key, final Object value )
	{
		final List<Object> stack = stacks.get( key );
		if( stack == null || stack.isEmpty() )
		{
			push( key, value );
			return null;
		}
		return stack.set( stack.size() - 1, value );
	}

	/**
	 * The version of the document being read; Integer.MAX_VALUE (current) when none was pushed.
	 */
	public int getTagVersion()
	{
		final Object version = peek( cTagVersionKey );
		return version instanceof Number ? ( (Number) version ).intValue() : Integer.MAX_VALUE;
	}

	public void addCompletionListener( final IXMLCompletionListener listener )
	{
		completionListeners.add( listener );
	}

	/**
	 * The id given to a global object, or null when it has none.
	 */
	public Integer getIdForGlobalObject( final Object object )
	{
		return idsByObject.get( object );
	}

	/**
	 * The global object of the id: the one read under it, else the one given it; or null.
	 */
	public Object getGlobalObject( final String id )
	{
		return objectsById.get( id );
	}
}
