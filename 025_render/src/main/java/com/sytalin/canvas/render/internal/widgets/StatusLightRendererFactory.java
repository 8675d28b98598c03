/*
 * Supplies a new StatusLightRenderer for canvas objects that are QStatusLight instances; create
 * ignores its argument, so callers are expected to check canCreate before calling it.
 */
package com.sytalin.canvas.render.internal.widgets;

import com.sytalin.canvas.core.iapi.QStatusLight;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.render.api.ICanvasObjectRenderer;
import com.dornelix.canvas.render.api.ICanvasObjectRendererFactory;

public class StatusLightRendererFactory implements ICanvasObjectRendererFactory
{

	@Override
	public boolean canCreate(XCanvasObject canvasObject)
	{
		return (canvasObject instanceof QStatusLight);
	}

	@Override
	public ICanvasObjectRenderer create(XCanvasObject canvasObject)
	{
		return new StatusLightRenderer();
	}

} // StatusLightRendererFactory
