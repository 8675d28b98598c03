package com.dornelix.canvas.core.iapi.line;

import com.dornelix.general.core.iapi.factory.AbstractFactoryExtensionRegistry;

/**
 * Singleton registry of XInternalLinePoint factories, read from the "linePointFactories" extension
 * point in the "com.dornelix.canvas.core" namespace.
 */
public class LinePointFactoryRegistry
	extends AbstractFactoryExtensionRegistry<XInternalLinePoint>
{
	/**
	 * Created eagerly; the private constructor prevents any other instance.
	 */
	private static LinePointFactoryRegistry sInstance = new LinePointFactoryRegistry();

	public static LinePointFactoryRegistry instance()
	{
		return sInstance;
	}

	private LinePointFactoryRegistry()
	{
		//empty
	}

	protected String getExtensionPoint()
	{
		return "linePointFactories";
	}

	protected String getNamespace()
	{
		return "com.dornelix.canvas.core";
	}

	public Class<XInternalLinePoint> getProducedType()
	{
		return XInternalLinePoint.class;
	}

}
