/*
 * Holds one "extension" block from a plugin.xml: the declaring plugin id, the extension point name
 * and the wrapped child elements. The static methods forward to the shared Framework instance, and
 * looking up extensions there starts the framework if it is not yet started.
 */
package com.dornelix.framework;

import java.util.List;

public class Extension
{
	public static Extension[] getExtensions( final String namespace, final String extensionPoint )
	{
		return Framework.instance().getExtensions( namespace, extensionPoint );
	}
	
	public static Extension[] getExtensions( final String extensionPointName )
	{
		return Framework.instance().getExtensions( extensionPointName );
	}
	
	public static List<Element> getExtensionElements( final String extensionPointName, final String elementName )
	{
		return Framework.instance().getExtensionElements( extensionPointName, elementName );
	}
	
	public static <T> List<T> getExtensionInstances( final Class<? extends T> clazz, final String extensionPointName, final String elementName )
	{
		return Framework.instance().getExtensionInstances( clazz, extensionPointName, elementName );
	}
	
	public static Element getExtensionElement( final String extensionPointName, final String elementName, final String elementAttributeName, final String elementAttributeValue )
	{
		return Framework.instance().getExtensionElement( extensionPointName, elementName, elementAttributeName, elementAttributeValue );
	}
	
	private final String plugin;
	private final String point;
	/**
	 * getElements returns this same array, so a change made by one caller is seen by every other
	 * reader.
	 */
	private final Element[] elements;
	
	/**
	 * Package-private, so only code in this package, such as Framework.start, builds extensions;
	 * plugin is null when no id was found.
	 */
	Extension( final String plugin, final String point, final Element[] elements )
	{
		this.plugin = plugin;
		this.point = point;
		this.elements = elements;
	}
	
	public String getPluginId()
	{
		return plugin;
	}

	public String getExtensionPoint()
	{
		return point;
	}
	
	public Element[] getElements()
	{
		return elements;
	}
	
	public String toString()
	{
		return "Extension of: " + point + " declared in: " + plugin;
	}
}
