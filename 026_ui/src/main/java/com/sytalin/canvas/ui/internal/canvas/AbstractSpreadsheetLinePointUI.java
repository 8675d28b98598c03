/*
 * Ties a line end point to one cell of a matrix grid: the point's object outline is the cell's
 * bounds in the grid container, and its anchor is that outline's center. wire(objectUI, client)
 * records the canvas object and grid container from the object UI, pushes the outline at once,
 * runs the wire hook, then queues update on the Swing event thread. update pushes a fresh outline
 * only while the point is active and showing its line. Subclasses supply the cell through getCell.
 */
package com.sytalin.canvas.ui.internal.canvas;

import com.sytalin.canvas.core.api.QMatrixCanvasObject;
import com.sytalin.canvas.core.iapi.MatrixLineEndPoint;
import com.sytalin.canvas.ui.iapi.AbstractMatrixCanvasObjectUI;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.ui.iapi.grid.QMatrixGridContainer;
import com.dornelix.canvas.core.iapi.line.IComponentLinePoint;
import com.dornelix.canvas.ui.api.XCanvasObjectUI;
import com.dornelix.general.core.api.geom.ISubxShape;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.iapi.role.CurrentSession;

import java.awt.Rectangle;

import javax.swing.SwingUtilities;

public abstract class AbstractSpreadsheetLinePointUI extends AbstractComponentLinePointUI {
	protected QMatrixCanvasObject object;
	protected QMatrixGridContainer<?> spreadsheet;
	
	public AbstractSpreadsheetLinePointUI() {
	}
	
	public AbstractSpreadsheetLinePointUI(AbstractMatrixCanvasObjectUI<?> objectUI, MatrixLineEndPoint client) {
		super(client);
		this.object = objectUI.getModel();
		this.spreadsheet = objectUI.getMatrixGridContainer();
	}
	
	@Override
	protected void createListeners() {
	}
	
	@Override
	public void wire(XCanvasObjectUI objectUI, IComponentLinePoint client) {
		super.wire(objectUI, client);
		AbstractMatrixCanvasObjectUI<?> matrixUI = (AbstractMatrixCanvasObjectUI<?>)objectUI;
		object = matrixUI.getModel();
		spreadsheet = matrixUI.getMatrixGridContainer();
		// The outline is set right away, and the queued update sets it again after the events
		// already pending have run.
		this.client.setObjectOutline(getLinePointObjectOutline());
		wire();
		SwingUtilities.invokeLater(this::update);
	}
	
	protected QProjection getProjection() {
		return object.getProjection();
	}
	
	public MatrixLineEndPoint getEndPoint() {
		return (MatrixLineEndPoint)client;
	}
	
	@Override
	protected void wire() {
	}
	
	@Override
	public void unwire() {
	}
	
	protected Rectangle getBounds() {
		// Without a projection there are no cell bounds, so the outline and the anchor point are
		// null as well.
		if(spreadsheet.getMatrixGrid().getProjection() == null) {
			return null;
		}
		// The raw cast lets the untyped cell from getCell be passed to the wildcard-typed
		// container.
		return ((QMatrixGridContainer)spreadsheet).getCellBounds(getCell());
	}
	
	protected abstract Object getCell();
	
	/**
	  Returns the objects anchor point, the center of the line point's object outline.
	  
	  @return The anchor point of the line point, or null if there is no outline.
	*/
	public SubxPoint getObjectAnchorPoint() {
		ISubxShape shape = getLinePointObjectOutline();
		if(shape != null) {
			return new SubxPoint(shape.getCenter());
		}
		return null;
	}
	
	/**
	  Returns the line point's object outline, computed from the bounds of the cell.
	  
	  @return The object outline of the line point, or null if there are no bounds.
	*/
	public ISubxShape getLinePointObjectOutline() {
		Rectangle rect = getBounds();
		if(rect != null) {
			return SubxRectangle.convert(rect);
		}
		return null;
	}
	
	@Override
	public void update() {
		// Points that are inactive or not showing a line keep their last outline.
		if(client.isActive() && client.isShowingLine()) {
			CurrentSession.performInsecurely(new VoidOperation() {
				@Override
				public void execute() {
					client.setObjectOutline(getLinePointObjectOutline());
				}
			});
		}
	}
	
	@Override
	public AbstractSpreadsheetLinePointUI clone() {
		return (AbstractSpreadsheetLinePointUI)super.clone();
	}
}
