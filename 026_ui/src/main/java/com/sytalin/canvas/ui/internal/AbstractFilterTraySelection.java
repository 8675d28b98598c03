/*
 * Base for selections made in a canvas component's filter tray. It holds the owning component and
 * reaches the format source through the canvas slicer, which subclasses use to look up category
 * and node formats.
 */
package com.sytalin.canvas.ui.internal;

import com.sytalin.core.api.grid.format.QFormatSource;
import com.dornelix.general.core.api.adaptable.SubxAdaptableObject;
import com.dornelix.general.ui.api.selection.ISelection;
import com.dornelix.general.ui.iapi.selection.ContextSource;

public abstract class AbstractFilterTraySelection extends SubxAdaptableObject implements ISelection, ContextSource {

	protected SytalinCanvasComponent owner;
	
	protected AbstractFilterTraySelection(SytalinCanvasComponent view) {
		this.owner = view;
	}

	/**
	 * Null when the owner currently has no canvas, so callers must check before use.
	 */
	protected QFormatSource getFormatSource() {
		if (owner.getCanvas() != null)
			return owner.getCanvas().getSlicer().getFormatSource();
		else
			return null;
	}	
}
