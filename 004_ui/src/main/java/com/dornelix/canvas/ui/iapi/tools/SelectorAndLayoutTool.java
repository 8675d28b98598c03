package com.dornelix.canvas.ui.iapi.tools;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.XCanvasUtilities;
import com.dornelix.canvas.ui.api.XCanvasObjectUI;
import com.dornelix.canvas.ui.api.XCanvasParentUI;
import com.dornelix.canvas.ui.iapi.IDragHandler;
import com.dornelix.canvas.ui.iapi.IScopingTool;
import com.dornelix.canvas.ui.iapi.ToolAdapter;
import com.dornelix.canvas.ui.iapi.XInternalCanvasObjectUI;
import com.dornelix.canvas.ui.internal.CanvasComponent;
import com.dornelix.canvas.ui.internal.CanvasUI;
import com.dornelix.canvas.ui.internal.DragSession;
import com.dornelix.canvas.ui.internal.handler.SelectionHandler;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.ui.iapi.swing.SubxMouseEvent;

import java.awt.Cursor;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;

/**
 * Tool that limits selection and layout to the parent's scope. A press outside that scope pops
 * this tool and hands the press on to the tool below.
 */
public class SelectorAndLayoutTool extends ToolAdapter implements IScopingTool {

	public SelectorAndLayoutTool( XCanvasParentUI parent ) {
		super(parent);
	}
	
	/**
	 * @return always true
	 */
	public boolean isStackable() {
		return true;
	}
	
	public List<Shape> getFocusedAreaBounds() {
		// A root CanvasUI parent has no focused area, because the whole canvas is in scope.
		if ( parent instanceof CanvasUI ) {
			return Collections.emptyList();
		}
		return Collections.singletonList(
				parent.getModel().getToCanvasTransform().createTransformedShape( getObjectFocusBounds() ) );
	}
	
	/**
	 * Grows the parent's object bounds by 6 on every side. For example, 100x50 at (10,10) becomes
	 * 112x62 at (4,4).
	 */
	private SubxRectangle getObjectFocusBounds() {
		final SubxRectangle bounds = parent.getModel().getObjectBounds();
		bounds.grow( 6.0, 6.0 );
		return bounds;
	}
	
	/**
	 * Selected objects are tested first, each in its own coordinates, so a selected child that
	 * reaches past the parent's focus bounds still counts as inside.
	 */
	private boolean contains( SubxPoint localPoint ) {
		if ( parent instanceof CanvasUI ) {
			return true;
		}
		
		for (XCanvasObject obj : parent.getCanvasUI().getCanvasSelection().getSelectedCanvasObjects()) {
			if (parent.getCanvasUI().getObjectUI(obj).contains(
					XCanvasUtilities.cInstance.getObjectToObjectTransform(parent.getModel(), obj).transform(localPoint)) ) {
				return true;
			}
		}
		
		if ( getObjectFocusBounds().contains(localPoint) || parent.contains(localPoint) ) {
			return true;
		}
		
		return false;
	}
	
	public void mousePressed( MouseEvent e ) {
		if ( e.isConsumed() ) {
			return;
		}
		
		final CanvasComponent canvasComponent = (CanvasComponent) getCanvasComponent();
		final SubxPoint point = getLocalPoint(e);
		// The same event is replayed to whatever tool is current once this one is done.
		if ( !contains( point ) ) {
			canvasComponent.doneWithTool(this);
			canvasComponent.getCurrentTool().mousePressed(e);
			return;
		}
		canvasComponent.getComponent().requestFocus();
		
		IDragHandler handler = null;
// see if any of the parent's children wish to handle the mouse event
		handler = parent.getHandlerForMouseEvent(new SubxMouseEvent(e, point ));
		if (handler == null && !e.isConsumed() ) {
// if not, clear the selection and start a rubberband selection on the first button
			parent.getCanvasUI().clearSelection();
			if (e.getButton() == MouseEvent.BUTTON1 && parent.getCanvasUI().canSelect() ) {
				handler = new SelectionHandler(canvasComponent);
			}
		}
		// No second drag session is started while one is already running.
		if (handler != null && !canvasComponent.isDragging() ) {
// initiate this drag immediately instead of waiting for the mouseDragged event
			new DragSession( handler, canvasComponent, e );
		}
	}

	/**
	 * Offers the release to the parent's mouse event handling.
	 */
	public void mouseReleased(MouseEvent e) {
		if ( e.isConsumed() ) {
			return;
		}
		final SubxPoint point = getLocalPoint(e);
		parent.getHandlerForMouseEvent(new SubxMouseEvent(e, point));
	}
	
	public void mouseClicked(MouseEvent e) {
		super.mouseClicked(e);
		if ( e.isConsumed() ) {
// if some handler grabbed this event, simply ignore it.
			return;
		}
		if ( e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1 ) {
// allow a parent to do special things with a mouse double-click
			final SubxPoint point = getLocalPoint(e);
			parent.handleMouseDoubleClicked(new SubxMouseEvent(e, point));
		}
	}
	
	public void pushed() {
		super.pushed();
		getCanvasComponent().getCanvasUI().clearSelection();
	}
	
	/**
	 * Returns null when the canvas cannot lay out or nothing is under the point. The canvas point
	 * is converted to parent-local coordinates first.
	 */
	public Cursor getCursor(SubxPoint canvasPoint) {
		if ( getCanvasComponent().getCanvas().canLayout() ) {
			final SubxPoint point = parent.getModel().getFromCanvasTransform().transform(canvasPoint);
			XInternalCanvasObjectUI coui = null;
// have to search the selection first in case a child object lies beyond the bounds of its parent!
			for (XCanvasObject obj : getCanvasComponent().getCanvasUI().getCanvasSelection().getSelectedCanvasObjects()) {
				coui = getCanvasComponent().getCanvasUI().getObjectUI(obj,false);
				if ( coui.contains(obj.transformFromParentToObjectCoordinates(point)) ) {
					break;
				}
				// Reset so that, after the loop, coui is non-null only when a selected object
				// contains the point.
				coui = null;
			}
			if ( coui == null ) {
// then see if the mouse is anywhere inside the parent
				coui = parent.findMember(point);
			}
			if ( coui != null ) {
				return (coui.getLayoutCursor(coui.getModel().getFromParentTransform().transform(point)));
			}
		}
		return null;
	}
	
	
	public void offerForVeto(MouseEvent e) {
		if (e.isPopupTrigger()) {
			final SubxPoint point = getLocalPoint(e);
			final XCanvasObjectUI member = parent.findMember(point);
			// Veto when nothing is under the mouse but something is selected, or when the member
			// under the mouse is not part of the selection.
			if (member == null ?
					!parent.getCanvasUI().getCanvasSelection().isEmpty() :
					!parent.getCanvasUI().getCanvasSelection().getSelectedCanvasObjects().contains(member.getModel())) {
// the object under the mouse doesn't match the selection, so don't show the popup
				e.consume();
			}
		}
	}
}
