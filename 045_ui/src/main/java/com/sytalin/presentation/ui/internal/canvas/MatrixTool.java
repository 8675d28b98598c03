/*
 * Inserts a matrix view onto a canvas with the mouse: createObject builds the object from the
 * tool's projection with page breaks hidden, and dragging sets its bounds to the rectangle between
 * the press point and the cursor.
 */
package com.sytalin.presentation.ui.internal.canvas;

import com.sytalin.canvas.core.api.QMatrixCanvasObject;
import com.sytalin.canvas.core.iapi.QInternalMatrixViewCanvasObject;
import com.sytalin.core.api.grid.QFullProjection;
import com.dornelix.canvas.core.iapi.XInternalCanvasObject;
import com.dornelix.canvas.ui.api.XCanvasParentUI;
import com.dornelix.canvas.ui.iapi.tools.AbstractObjectCreationTool;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.geom.SubxPoint;

import java.awt.event.MouseEvent;

public class MatrixTool extends AbstractObjectCreationTool
{
	private QFullProjection projection;

	public MatrixTool(QFullProjection projection, XCanvasParentUI component)
	{
        super(component);
		this.projection = projection.clone();
	}
	
	protected QMatrixCanvasObject getMatrixObject()
	{
		// The cast relies on canvasObject being a QMatrixCanvasObject.
		return (QMatrixCanvasObject)canvasObject;
	}

	protected XInternalCanvasObject createObject()
	{
		QInternalMatrixViewCanvasObject iModel = QInternalMatrixViewCanvasObject.cFactory.create();		
		// Each new object is given its own clone rather than the tool's projection field.
		iModel.setProjection(projection.clone(), true);
		iModel.getProjection().setShowingPageBreaks(false);
		return iModel;
	}

	protected String getOperationName()
	{
		return Messages.getString("MatrixTool_InsertMatrixUndoName"); //$NON-NLS-1$
	}
	
	@Override
	public void mouseDragged(MouseEvent e)
	{
		// Ignore drags shorter than three pixels from the start point
		if (e.getPoint().distance(startLocation) < 3)
        {
            return;
        }
		
		// Runs only while isDragging is false, before the superclass handles this drag.
		if (!isDragging) getMatrixObject().setScrollable(true);	
		super.mouseDragged(e);
	}
	
	protected void moveTo(SubxPoint p)
	{	
		SubxPoint delta = p.subtract(startLocation);
		// Start (10,20) and cursor (4,30) give corner (4,20) and size (6,10), so dragging up or
		// left still yields a non-negative size.
		SubxPoint upLeft = new SubxPoint(Math.min(p.x, startLocation.x), Math.min(p.y, startLocation.y));
		canvasObject.setLocation(upLeft);
		getMatrixObject().setObjectSize(new SubxDimension(Math.abs(delta.x), Math.abs(delta.y)));
	}

}
