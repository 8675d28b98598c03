package com.dornelix.canvas.core.iapi;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.general.core.iapi.factory.AbstractFactoryExtensionRegistry;

/**
 * Singleton registry of canvas object factories, read from "factory" elements of the
 * "canvasObjects" extension point in the com.dornelix.canvas.core namespace.
 */
public class CanvasObjectFactoryRegistry extends AbstractFactoryExtensionRegistry<XCanvasObject>
{
	private final static CanvasObjectFactoryRegistry	sInstance	= new CanvasObjectFactoryRegistry();

	public static CanvasObjectFactoryRegistry instance()
	{
		return sInstance;
	}

	/**
	 * The private constructor makes sInstance the only instance.
	 */
	private CanvasObjectFactoryRegistry()
	{
	}

	protected String getElementName()
	{
		return "factory";
	}

	protected String getExtensionPoint()
	{
		return "canvasObjects";
	}

	protected String getNamespace()
	{
		return "com.dornelix.canvas.core";
	}

	public Class<XCanvasObject> getProducedType()
	{
		return XCanvasObject.class;
	}
}
