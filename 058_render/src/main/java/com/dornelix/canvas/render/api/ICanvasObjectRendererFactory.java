package com.dornelix.canvas.render.api;

import com.dornelix.canvas.core.api.XCanvasObject;

/**
 * Makes renderers for the canvas objects it knows; registered under
 * com.dornelix.canvas.render.renderers as <code>&lt;factory class="..."/&gt;</code>.
 */
public interface ICanvasObjectRendererFactory
{
	boolean canCreate( XCanvasObject object );

	ICanvasObjectRenderer create( XCanvasObject object );
}
