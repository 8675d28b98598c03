/*
 * Maps the canvas interaction mode to a Boolean and back: CanvasLayout is true and
 * ObjectInteraction is false.
 */
package com.dornelix.canvas.ui.internal;

import com.dornelix.canvas.ui.api.XCanvasComponent;
import com.dornelix.canvas.ui.api.XCanvasComponent.InteractionMode;
import com.dornelix.general.core.iapi.converter.AbstractConverter;

public class InteractionModeConverter extends AbstractConverter<XCanvasComponent.InteractionMode, Boolean>{

	@Override
	public Boolean convertTo(InteractionMode from){
		if (from != null){
			switch (from){
				case ObjectInteraction:
					return false;
				case CanvasLayout:
					return true;
			}
		}
		// A null mode, or any mode the switch doesn't list, gives null.
		return null;
	}

	@Override
	public InteractionMode convertFrom(Boolean to){
		// Null is read as true, so it maps back to CanvasLayout.
		return (to == null || to) ? InteractionMode.CanvasLayout : InteractionMode.ObjectInteraction;
	}

}
