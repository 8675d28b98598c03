/*
 * Base for actions that act on the current canvas selection; subclasses are typed to
 * XCanvasSelection and can use canLayout as an enablement guard.
 */
package com.dornelix.canvas.ui.internal.actions;

import com.dornelix.canvas.ui.api.XCanvasSelection;
import com.dornelix.general.ui.iapi.actions.AbstractTypedContextAction;

public abstract class AbstractCanvasSelectionAction extends
		AbstractTypedContextAction<XCanvasSelection> {
	
	protected AbstractCanvasSelectionAction() {
		super(XCanvasSelection.class);
	}

	/**
	 * True only for a non-null selection whose canvas UI has a canvas and that canvas permits
	 * layout.
	 */
	protected boolean canLayout(XCanvasSelection target) {
		return (target != null) && (target.getCanvasUI().getCanvas() != null)
				&& target.getCanvasUI().getCanvas().canLayout();
	}


}
