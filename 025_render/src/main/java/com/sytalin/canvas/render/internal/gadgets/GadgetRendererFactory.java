/*
 * Supplies renderers for the two gadget kinds: canCreate accepts QDial and QThermometer objects,
 * and create returns a fresh DialGageRenderer or ThermometerRenderer to match.
 */
package com.sytalin.canvas.render.internal.gadgets;

import com.sytalin.canvas.core.iapi.gadgets.QDial;
import com.sytalin.canvas.core.iapi.gadgets.QThermometer;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.render.api.ICanvasObjectRenderer;
import com.dornelix.canvas.render.api.ICanvasObjectRendererFactory;

public class GadgetRendererFactory implements ICanvasObjectRendererFactory {

	@Override
	public boolean canCreate(XCanvasObject canvasObject) {
		return canvasObject instanceof QDial || canvasObject instanceof QThermometer;
	}

	@Override
	public ICanvasObjectRenderer create(XCanvasObject canvasObject) {
		if(canvasObject instanceof QDial)
			return new DialGageRenderer();
		else if(canvasObject instanceof QThermometer)
			return new ThermometerRenderer();
		// This is reached only for objects that canCreate rejects, so callers should check
		// canCreate first.
		return null;
	}

}
