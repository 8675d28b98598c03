/*
 * Creates a DialCanvasObjectUI through the generic class-based factory, but only for QDial canvas
 * objects; for any other object createUIFor returns null.
 */
package com.sytalin.canvas.ui.internal.gadgets;

import com.sytalin.canvas.core.iapi.gadgets.QDial;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.ui.api.ICanvasObjectUIFactory;
import com.dornelix.general.core.iapi.factory.GenericFactory;

public class DialGageUIFactory extends GenericFactory<DialCanvasObjectUI> implements ICanvasObjectUIFactory<DialCanvasObjectUI> {
	public DialGageUIFactory() {
		super(DialCanvasObjectUI.class);
	}

	@Override
	public DialCanvasObjectUI createUIFor(XCanvasObject object) {
		if(object instanceof QDial) {
			return create();
		}
		return null;
	}
}
