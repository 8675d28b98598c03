/*
 * A canvas tool that creates one object when the mouse is released, then hands control back to the
 * canvas component. The object comes from the factory registered under factoryKey and is placed at
 * the release point. It is added and selected inside a single operation named opName, run through
 * the canvas UI.
 */
package com.sytalin.canvas.ui.internal.tools;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.iapi.CanvasObjectFactoryRegistry;
import com.dornelix.canvas.ui.api.XCanvasParentUI;
import com.dornelix.canvas.ui.iapi.tools.AbstractTransactionalTool;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.operation.VoidOperation;

import java.awt.Cursor;
import java.awt.dnd.DragSource;
import java.awt.event.MouseEvent;

/** create a widget object with the specified creation key on click **/
public class WidgetTool extends AbstractTransactionalTool {

	/**
	 * opName labels the operation passed to perform, and factoryKey selects the factory in
	 * CanvasObjectFactoryRegistry.
	 */
	private String opName, factoryKey;

	public WidgetTool(XCanvasParentUI canvasParent, String opName, String factoryKey) {
		super(canvasParent);
		this.opName = opName;
		this.factoryKey = factoryKey;
	}

	public String getFactoryKey() {
		return factoryKey;
	}
	
	@Override
	protected boolean abortOnEarlyTermination() {
		return true;
	}
	
	public void mouseReleased(MouseEvent e) {
		// Creation happens on release, and doneWithTool runs right after it, so one activation of
		// the tool yields one object.
		create(SubxPoint.convert(e.getPoint()));
		getCanvasComponent().doneWithTool(this);
	}

	protected void create(final SubxPoint pt) {
		parent.getCanvasUI().perform(opName, new VoidOperation() {
			@Override
			public void execute() {
				// The factory's product must be an XCanvasObject, or this cast fails.
				XCanvasObject obj = (XCanvasObject) CanvasObjectFactoryRegistry.instance().getFactory(factoryKey).create();
				obj.setLocation(pt);
				parent.getCanvasUI().addObject(obj);
				// Selecting happens in the same operation as adding the object, so both are
				// grouped under opName.
				parent.getCanvasUI().select(obj, false, false);
			}
		});
	}

	@Override
	public Cursor getCursor(SubxPoint canvasPoint) {
		// The copy-drop drag cursor is shown at every canvas point, whatever the position.
		return DragSource.DefaultCopyDrop;
	}
}
