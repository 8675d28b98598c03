/*
 * Canvas environment that also gives access to the model document, the category slicer and the
 * internal canvas.
 */
package com.sytalin.canvas.core.iapi;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.grid.QCategorySlicer;
import com.dornelix.canvas.core.iapi.XCanvasEnvironment;

public interface QCanvasEnvironment extends XCanvasEnvironment {

	public QModelDocument getModelDocument();

	public QCategorySlicer getSlicer();
	
	public QInternalCanvas getSytalinCanvas();
	
}
