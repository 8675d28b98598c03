/*
 * Supplies a new SliderRenderer for canvas objects that are QSlider instances; create does not
 * check its argument, so the cast inside the renderer relies on callers asking canCreate first.
 */
package com.sytalin.canvas.render.internal.widgets;

import com.sytalin.canvas.core.iapi.QSlider;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.render.api.ICanvasObjectRenderer;
import com.dornelix.canvas.render.api.ICanvasObjectRendererFactory;

public class SliderRendererFactory implements ICanvasObjectRendererFactory
{
	@Override
	public boolean canCreate(XCanvasObject canvasObject)
	{
		return canvasObject instanceof QSlider;
	}

	@Override
	public ICanvasObjectRenderer create(XCanvasObject canvasObject)
	{
		return new SliderRenderer();
	}

} // SliderRendererFactory
