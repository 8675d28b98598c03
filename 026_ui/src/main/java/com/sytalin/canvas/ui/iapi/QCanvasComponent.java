/*
 * Public view of a Swing component hosting a canvas, exposing its Swing component, canvas
 * component, canvas UI and canvas. cFactory reuses the internal interface's factory.
 */
package com.sytalin.canvas.ui.iapi;

import com.sytalin.canvas.core.api.QCanvas;
import com.sytalin.canvas.core.iapi.QInternalCanvas;
import com.dornelix.canvas.ui.api.XCanvasComponent;
import com.dornelix.canvas.ui.api.XCanvasUI;
import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.general.core.api.factory.IFactory;

import javax.swing.JComponent;

public interface QCanvasComponent extends IAdaptable {
	
	IFactory<? extends QCanvasComponent> cFactory = QInternalCanvasComponent.cFactory;
	
	JComponent getComponent();
	
	XCanvasComponent getCanvasComponent();
		
	QInternalCanvas getCanvas();
	
	void setCanvas(QCanvas canvas);
	
	XCanvasUI getCanvasUI();
}
