/*
 * Runs one mouse drag on a CanvasComponent's drag layer, from the press that created it until
 * release or Escape. The constructor registers the handler as a painter when it paints the drag
 * layer, reports the drag to the parent and listens for mouse events on the drag layer.
 * cleanUpAfterDrag undoes each of those registrations, resizes the canvas UI and reports the end
 * to the parent.
 */
package com.dornelix.canvas.ui.internal;

import com.dornelix.canvas.ui.api.IDragLayerPainter;
import com.dornelix.canvas.ui.iapi.IDragHandler;
import com.dornelix.general.ui.iapi.swing.SubxMouseEvent;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Drag Session for tools.
 */
public class DragSession extends MouseAdapter {
	IDragHandler handler;
	CanvasComponent parent;
	MouseEvent pressedEvent;
	/**
	 * Constructs a drag
	 * @param handler
	 * @param parent
	 * @param pressedEvent
	 */
	public DragSession(IDragHandler handler, CanvasComponent parent, MouseEvent pressedEvent) {
		this.handler=handler;
		this.parent=parent;
		this.pressedEvent=pressedEvent;
		if (handler instanceof IDragLayerPainter)
			parent.registerPainter((IDragLayerPainter)handler);
		parent.dragBegun(this);
		parent.getDragLayer().addMouseListener(this);
		parent.getDragLayer().addMouseMotionListener(this);
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void mouseDragged(MouseEvent e) {
		if (!e.isConsumed()) {
			// beginDrag runs once, on the first unconsumed drag event, and receives the stored
			// press event so the handler starts from the press point rather than the first motion.
			if (!dragStarted) {
				handler.beginDrag(new SubxMouseEvent(pressedEvent));
				// The key dispatcher returns true for every key, so from here until cleanup no key
				// event is passed on to other components.
				KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispatcher);
				dragStarted=true;
			}
			handler.drag(new SubxMouseEvent(e));
		}
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		// A release without any drag skips endDrag but still cleans up, so a simple click also
		// removes the listeners.
		if (dragStarted)
			handler.endDrag(new SubxMouseEvent(e));
		cleanUpAfterDrag();
	}
	/**
	 * Cleans up after the drag
	 */
	protected void cleanUpAfterDrag() {
		// removeKeyEventDispatcher does nothing when the dispatcher was never added, which covers
		// a click that never started dragging.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispatcher);
		if (handler instanceof IDragLayerPainter)
			parent.unregisterPainter((IDragLayerPainter)handler);
		parent.getDragLayer().removeMouseListener(this);
		parent.getDragLayer().removeMouseMotionListener(this);
		parent.getCanvasUI().updateSize(true); // update the size after the drag
		parent.dragEnded(this);
	}
	boolean dragStarted=false;
	protected KeyEventDispatcher dispatcher=new KeyEventDispatcher() {
		public boolean dispatchKeyEvent(KeyEvent e) {
			// Escape cancels through the handler and cleans up; the mouse listeners are removed
			// too, so the later release no longer reaches this session.
			if (e.getKeyChar()==KeyEvent.VK_ESCAPE) {
				handler.cancelDrag();
				cleanUpAfterDrag();
			}
			return true;
		}
	};
}
