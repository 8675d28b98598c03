package com.dornelix.general.core.iapi;

import com.dornelix.framework.Element;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the settings that plugin.xml elements carry, shared by the extension registries.
 */
public final class ExtensionPointUtilities
{
	private static final String sLoggerName = "com.dornelix.general.core.AbstractExtensionRegistry";

	private ExtensionPointUtilities()
	{
	}

	/**
	 * Reads parameter elements: <code>&lt;param name="key" value="text"/&gt;</code> gives the text,
	 * <code>&lt;param name="key" class="a.b.C"/&gt;</code> gives the Class, loaded where the element
	 * was declared. Without a name attribute the element's tag is the key. A class that cannot be
	 * loaded is reported and left out.
	 */
	public static Map<String,Object> getConfigMap( final Element[] children )
	{
		final Map<String,Object> map = new LinkedHashMap<String,Object>();
		for( final Element child : children )
		{
			final String name = child.getAttribute( "name" );
			final String key = name != null ? name : child.getName();
			if( child.getAttribute( "class" ) != null )
			{
				final Class<?> clazz = lookupClass( child, "class" );
				if( clazz != null )
					map.put( key, clazz );
			}
			else
				map.put( key, child.getAttribute( "value" ) );
		}
		return map;
	}

	/**
	 * The settings of an element: each attribute's (translated) text, then the parameters of
	 * {@link #getConfigMap(Element[])} from its children, which win over attributes of the same
	 * name.
	 */
	public static Map<String,Object> getSetupMap( final Element element )
	{
		final Map<String,Object> map = new LinkedHashMap<String,Object>();
		for( final String attribute : element.getAttributeNames() )
			map.put( attribute, element.getAttribute( attribute ) );
		map.putAll( getConfigMap( element.getChildElements() ) );
		return map;
	}

	/**
	 * The class that the attribute names, or null when the attribute is absent or the class cannot
	 * be loaded (which is reported).
	 */
	@SuppressWarnings( "unchecked" )
	public static <C> Class<C> lookupClass( final Element element, final String attribute )
	{
		if( element.getAttribute( attribute ) == null )
			return null;
		try
		{
			return (Class<C>) element.getClassAttribute( attribute );
		}
		catch( final ClassNotFoundException e )
		{
			SoftException.raise( sLoggerName, "Could not load class {0} named by {1}", element.getAttribute( attribute ), element, e );
			return null;
		}
	}
}
