/*
 * Tracks which grid component displays each projection on a canvas so that grids can reach one
 * another. At construction, and whenever an object is added, matrix canvas objects are registered
 * by projection and their grid component is given this coordinator. Canvas parents are searched
 * recursively. Keys are held weakly, so entries go once their projection is otherwise
 * unreferenced.
 */
package com.sytalin.canvas.ui.internal;

import com.sytalin.canvas.core.api.QMatrixCanvasObject;
import com.sytalin.canvas.ui.iapi.AbstractMatrixCanvasObjectUI;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.ui.iapi.grid.QMatrixGridComponent;
import com.dornelix.canvas.core.api.XCanvas;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.XCanvasParent;
import com.dornelix.canvas.core.iapi.XInternalCanvas;
import com.dornelix.canvas.ui.api.XCanvasUI;

import java.util.Map;
import java.util.WeakHashMap;

public class MatrixGridCoordinator extends XInternalCanvas.ListenerAdapter implements QMatrixGridComponent.QMatrixGridCoordinator {

	private Map<QProjection, QMatrixGridComponent<?>> map = new WeakHashMap<QProjection, QMatrixGridComponent<?>>();
	private XCanvasUI canvasUI;
	
	public MatrixGridCoordinator(XCanvasUI canvasUI) {
		this.canvasUI = canvasUI;
		canvasUI.getCanvas().addListener(this);
		// Wires objects already on the canvas, because the listener sees only later additions.
		wireMatrixCanvasObject(canvasUI.getCanvas());
	}

	public QMatrixGridComponent<?> getSpreadsheetComponentFor(QProjection projection) {
		// Null when no grid is registered for the projection.
		return map.get(projection);
	}

	@Override
	public void canvasObjectDidAdd(XCanvas sender, XCanvasObject object) {
		wireMatrixCanvasObject(object);
	}
	
	protected void wireMatrixCanvasObject(XCanvasObject object) {
		if (object instanceof QMatrixCanvasObject) {
			// The cast expects every matrix canvas object's UI to be an
			// AbstractMatrixCanvasObjectUI.
			AbstractMatrixCanvasObjectUI<?> ui = (AbstractMatrixCanvasObjectUI<?>)canvasUI.getObjectUI(object);
			map.put(((QMatrixCanvasObject)object).getProjection(), ui.getMatrixGridComponent());
			ui.getMatrixGridComponent().setSpreadsheetCoordinator(this);
		}
		else if (object instanceof XCanvasParent)
			for (XCanvasObject child : ((XCanvasParent)object).getCanvasObjects())
				wireMatrixCanvasObject(child);
	}
}
