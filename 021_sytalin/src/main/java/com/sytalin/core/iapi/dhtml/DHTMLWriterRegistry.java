/*
 * A process-wide singleton that maps view classes to their DHTML writers and type strings to image
 * renderer sources. Lookup matches the exact `Class` key, so a subclass of a registered view class
 * gets null. Registering the same key again replaces the earlier entry.
 */
package com.sytalin.core.iapi.dhtml;

import com.sytalin.core.iapi.general.ImageRendererSource;

import java.util.HashMap;
import java.util.Map;

public class DHTMLWriterRegistry
{
	private static final DHTMLWriterRegistry sInstance = new DHTMLWriterRegistry();

	public static DHTMLWriterRegistry instance()
	{
		return sInstance;
	}

	private final Map<Class<?>, IViewDHTMLWriter> viewWriters = new HashMap<Class<?>, IViewDHTMLWriter>();

	public void registerViewWriter(Class<?> viewClass, IViewDHTMLWriter writer)
	{
		viewWriters.put(viewClass, writer);
	}

	public IViewDHTMLWriter getViewWriter(Class<?> viewClass)
	{
		return viewWriters.get(viewClass);
	}

	private final Map<String, ImageRendererSource> imageRenderSources = new HashMap<String, ImageRendererSource>();

	public void registerImageRendererSource(String type, ImageRendererSource source)
	{
		imageRenderSources.put(type, source);
	}

	public ImageRendererSource getImageRenderererSource(String type)
	{
		return imageRenderSources.get(type);
	}

}
