/*
 * Internal form of the canvas component interface that narrows the canvas component, canvas and
 * canvas UI to their internal types. It adds a filter tray for category slicers and a printable
 * pageable, and its factory builds SytalinCanvasComponent instances.
 */
package com.sytalin.canvas.ui.iapi;

import com.sytalin.canvas.core.iapi.QInternalCanvas;
import com.sytalin.canvas.ui.internal.SytalinCanvasComponent;
import com.sytalin.core.api.grid.QCategorySlicer;
import com.sytalin.ui.iapi.axis.QFilterTrayComponent;
import com.dornelix.canvas.ui.iapi.XInternalCanvasComponent;
import com.dornelix.canvas.ui.iapi.XInternalCanvasUI;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.iapi.factory.GenericFactory;
import com.dornelix.general.core.iapi.print.SubxPageable;

public interface QInternalCanvasComponent extends QCanvasComponent {
	/**
	 * The raw IFactory cast retypes the factory for SytalinCanvasComponent to the interface type,
	 * unchecked.
	 */
	IFactory<QInternalCanvasComponent> cFactory = 
		(IFactory)GenericFactory.create(SytalinCanvasComponent.class);

	/**
	 * Covariant override: same accessor as the public interface with the internal component type.
	 */
	XInternalCanvasComponent getCanvasComponent();
	
	QFilterTrayComponent<QCategorySlicer> getFilterTrayComponent();
	
	@Override
	QInternalCanvas getCanvas();
	
	/**
	 * Gives a pageable for printing; doneWithPrintEquivalent takes a pageable as its argument.
	 */
	SubxPageable getPrintEquivalent();
	
	void doneWithPrintEquivalent(SubxPageable pageable);
	
	XInternalCanvasUI getCanvasUI();

}
