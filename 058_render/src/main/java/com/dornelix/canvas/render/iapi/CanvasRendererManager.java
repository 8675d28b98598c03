package com.dornelix.canvas.render.iapi;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.render.api.ICanvasObjectRenderer;
import com.dornelix.canvas.render.api.ICanvasObjectRendererFactory;
import com.dornelix.general.core.iapi.AbstractExtensionRegistry;

/**
 * The renderer factories registered in plugin.xml; the first that can render an object makes its
 * renderer.
 */
public class CanvasRendererManager extends AbstractExtensionRegistry<ICanvasObjectRendererFactory>
{
	private static final CanvasRendererManager sInstance = new CanvasRendererManager();

	public static CanvasRendererManager getInstance()
	{
		return sInstance;
	}

	private CanvasRendererManager()
	{
	}

	@Override
	protected String getNamespace()
	{
		return "com.dornelix.canvas.render";
	}

	@Override
	protected String getExtensionPoint()
	{
		return "renderers";
	}

	@Override
	protected String getElementName()
	{
		return "factory";
	}

	/**
	 * A new renderer for the object, or null when no factory takes it.
	 */
	public ICanvasObjectRenderer getRenderer( final XCanvasObject object )
	{
		for( final ICanvasObjectRendererFactory factory : getAllEntries() )
		{
			if( factory.canCreate( object ) )
				return factory.create( object );
		}
		return null;
	}
}
