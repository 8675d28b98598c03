package com.dornelix.general.ui.iapi.swing;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.DefaultDesktopManager;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.SwingUtilities;

/**
 * This DesktopManager tracks dragging on the SubxDesktopPane and repaints the
 * non opaque regions of SubxInternalFrame objects while they are dragged. See
 * method paintNonOpaqueRegionsImmediately.
 * 
 */
public class SubxDesktopManager extends DefaultDesktopManager {
	/**
	 * The pane and frame are told dragging has begun before the default handling starts.
	 */
	@Override
	public void beginDraggingFrame(JComponent frame) {
		((SubxDesktopPane) getDesktopPanel(frame)).setIsDragging(true);
		((SubxInternalFrame) frame).beginDrag();
		super.beginDraggingFrame(frame);
	}

	@Override
	public void dragFrame(JComponent frame, int newX, int newY) {
		// The top edge is clamped to 0.
		int tryY = Math.max(newY, 0);
		// At least 10 pixels stay right of the left edge. For a frame 300 wide, x is never below
		// -290.
		int tryX = Math.max(newX, 10 - frame.getWidth());
		// Captured before the move so the area it covered can be compared with the visible region.
		Rectangle previousBounds = frame.getBounds();
		super.dragFrame(frame, tryX, tryY);
		JDesktopPane pane = getDesktopPanel(frame);
		
		// check whether part of the previous bounds lay outside the visible area
		Rectangle visibleBounds = pane.getVisibleRect();
		// Non-empty when part of the old bounds lay outside the visible area.
		Rectangle[] rects = SwingUtilities.computeDifference(
				previousBounds, visibleBounds);
		if (rects.length > 0) {
			// Repaint the pane at the frame's new location
			pane.repaint(frame.getBounds());
		}
		
		// paint the Subx frame, if it has a non opaque background
		((SubxInternalFrame) frame).paintNonOpaqueRegionsImmediately();
	}

	@Override
	public void endDraggingFrame(JComponent frame) {
		// Default handling ends first, then the dragging flags are cleared, then the frame
		// repaints.
		super.endDraggingFrame(frame);
		((SubxDesktopPane) getDesktopPanel(frame)).setIsDragging(false);
		((SubxInternalFrame) frame).endDrag();
		
		// paint the Subx frame, if it has a non opaque background
		((SubxInternalFrame) frame).paintNonOpaqueRegionsImmediately();
	}
	
	/**
	 * Walks up the ancestors and returns null if the frame is not inside a desktop pane. Callers
	 * cast the result to SubxDesktopPane.
	 */
	protected JDesktopPane getDesktopPanel(JComponent frame) {
		JDesktopPane pane = null;
		Component c = frame.getParent();
		while (pane == null) {
			if (c instanceof JDesktopPane) {
				pane = (JDesktopPane) c;
			} else if (c == null) {
				break;
			} else {
				c = c.getParent();
			}
		}
		return pane;
	}

	@Override
	public void beginResizingFrame(JComponent f, int direction) {
		// Resizing sets the same dragging flag on the pane as moving does.
		super.beginResizingFrame(f, direction);
		((SubxDesktopPane) getDesktopPanel(f)).setIsDragging(true);
	}

	@Override
	public void endResizingFrame(JComponent f) {
		((SubxDesktopPane) getDesktopPanel(f)).setIsDragging(false);
		super.endResizingFrame(f);
	}
}
