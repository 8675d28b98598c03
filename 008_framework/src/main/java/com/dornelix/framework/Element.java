/*
 * Wraps a parsed XML node so callers can read its tag, attributes, child nodes and text. Attribute
 * values that start with "%" are looked up through a label function, and class or resource names
 * are resolved through a scope. Every wrapper passes its own label function and scope to the
 * children it builds through wrap, so a whole subtree shares one plugin's translations and class
 * loading. toString rebuilds a tag-like text form by recursing over the children.
 */
package com.dornelix.framework;

import com.google.common.base.Function;
import com.dornelix.framework.scope.IScope;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class Element
{
	private static Log log = Log.of( Element.class );
	
	/**
	 * Builds a new array on every call, in iteration order; an empty iterable gives a zero-length
	 * array.
	 */
	public static Element[] wrap( final Iterable<XML> elements, final Function<String,String> labels, final IScope scope )
	{
		final List<Element> els = new ArrayList<Element>();
		for( final XML e : elements )
			els.add( new Element( e, labels, scope ) );
		
		return els.toArray( new Element[ els.size() ] );
	}
	
	private final IScope scope;
	private final Function<String,String> labels;
	private final XML element;
	
	protected Element( final XML element, final Function<String,String> labels, final IScope scope )
	{
		this.scope = scope;
		this.element = element;
		this.labels = labels;
	}
	
	public String getName()
	{
		return element.getTag();
	}

	public String getAttribute( final String name )
	{
		String value = element.getAttribute( name );
		// An empty value is reported as null.
		if( value.length() == 0 )
			return null;
		
		// Example: "%title" looks up "title". If the label function returns null, the result is
		// "!%title!", so a missing translation stays visible in the output.
		if( value.startsWith( "%" ) )
		{
			final String translation = labels.apply( value.substring( 1 ) );
			if( translation != null )
				value = translation;
			else
				value = "!" + value + "!";
		}

		return value;
	}
	
	public String[] getAttributeNames()
	{
		return element.getAttributes().toArray( new String[0] );
	}
	
	public Element[] getChildElements()
	{
		return wrap( element.getChildren(), labels, scope );
	}
	
	public Element[] getChildElements( final String name )
	{
		return wrap( element.getChildren( name ), labels, scope );
	}

	/**
	 * Loads the class named by the attribute through the scope and calls its no-argument
	 * constructor; the result has to be cast by the caller.
	 */
	public Object createExecutableExtension( final String propertyName ) throws ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		return getClassAttribute( propertyName ).newInstance();
	}
	
	public Class<?> getClassAttribute( final String attribute ) throws ClassNotFoundException
	{
		try
		{
			// The name goes through getAttribute, so a "%" name is translated before the class is
			// loaded.
			return scope.loadClass( getAttribute( attribute ) );
		}
		catch( final ClassNotFoundException ex )
		{
			// Reads the attribute again for the message, then rethrows so the caller still sees
			// the failure.
			log.error( "Could not load class {0} : {1}", getAttribute( attribute ), ex );
			throw ex;
		}
	}
	

	public URL getResourceAttribute( final String attribute )
	{
		return getResource( getAttribute( attribute ) );
	}
	
	public URL getResource( final String resourceName )
	{
		return scope.getResource( resourceName );
	}
	
	public String getNamespaceIdentifier()
	{
		return null;
	}
	
	public String getValue()
	{
		return element.getValue();
	}

	@Override
	public String toString()
	{
		final StringBuilder builder = new StringBuilder();
		builder.append( "<" );
		builder.append( getName() );
		// Values go through getAttribute, so translated values are printed, and empty ones print
		// as "null".
		for( final String attribute : getAttributeNames() )
		{
			builder.append( " " );
			builder.append( attribute );
			builder.append( "=\"" );
			builder.append( getAttribute( attribute ) );
			builder.append( "\"" );
		}
		
		final Element[] kids = getChildElements();
		if( kids.length != 0 )
		{
			builder.append( ">" );
			for( final Element kid : kids )
			{
				// Each child starts a new line with four spaces, but the lines of deeper children
				// get no extra indent.
				builder.append( "\n    " );
				builder.append( kid.toString() );
			}
			builder.append( "</" );
			builder.append( getName() );
			builder.append( ">" );
		}
		else
		{
			builder.append( "/>" );
		}
		
		return builder.toString();
	}
}
