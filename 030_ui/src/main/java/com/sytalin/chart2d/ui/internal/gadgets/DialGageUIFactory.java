/*
 * Produces DialCanvasObjectUI instances through GenericFactory, but only for canvas objects that
 * are QDial models; createUIFor returns null for anything else.
 */
package com.sytalin.chart2d.ui.internal.gadgets;

import com.sytalin.chart2d.core.iapi.gadgets.QDial;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.ui.api.ICanvasObjectUIFactory;
import com.dornelix.general.core.iapi.factory.GenericFactory;

public class DialGageUIFactory extends GenericFactory<DialCanvasObjectUI> implements ICanvasObjectUIFactory<DialCanvasObjectUI>
{
	public DialGageUIFactory()
	{
		super(DialCanvasObjectUI.class);
	}
	
	@Override
	public DialCanvasObjectUI createUIFor(XCanvasObject canvasObject)
	{
		if(canvasObject instanceof QDial)
			return (DialCanvasObjectUI)this.create();
		
		return null;
	}
}
