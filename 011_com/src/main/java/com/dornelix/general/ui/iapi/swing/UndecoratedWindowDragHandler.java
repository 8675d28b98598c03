package com.dornelix.general.ui.iapi.swing;

import com.dornelix.general.ui.iapi.UIUtilities;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/** Drag handler for undecorated windows: moves the window by its title bar and resizes it by its borders */
public class UndecoratedWindowDragHandler extends MouseAdapter {
	
	/**
	 * Width in pixels of the resize zone along each border; corner zones are BORDER_HIT square.
	 */
	protected static final int BORDER_HIT = 6;
	// enum to know which border you are dragging
	public enum Edge {TOP ,BOTTOM ,LEFT , RIGHT, TOP_LEFT, BOTTOM_LEFT, TOP_RIGHT, BOTTOM_RIGHT, TITLE_BAR}
	// the frame you're moving or resizing
	final IUndecoratedWindow frame;
	// current edge [cache]
	Edge edge;
	// point of the mouse on the screen when dragging starts [cache]
	Point mouseLocation;
	// location of the frame before dragging starts [cache]
	Point originalLocation;
	// size of the frame before dragging starts [cache]
	Dimension originalSize;
	
	
	public UndecoratedWindowDragHandler(IUndecoratedWindow frame) {
		super();
		this.frame = frame;
	}
	
	@Override
	public void mousePressed(final MouseEvent e) {
		Edge edge = getEdge(e.getPoint());
		if(edge!= null){
			this.edge = edge;
			// store original values before drag has started
			mouseLocation = e.getLocationOnScreen();
			originalSize = frame.getSize();
			originalLocation = frame.getLocation();
		} else {
			clear();
		}
	}

	private void clear() {
		edge = null;
		mouseLocation = null;
		originalSize = null;
		originalLocation = null;
	}
	
	@Override
	public void mouseReleased(MouseEvent e) {
		// clear up the cache
		clear();
		frame.setCursor(Cursor.getDefaultCursor());
		// Repaint is deferred so it runs after pending events from the drag are handled.
		SwingUtilities.invokeLater(() -> { 
			frame.getRootPane().repaint();
		});
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {}
	
	@Override
	public void mouseDragged(MouseEvent e) {
		if(edge != null && mouseLocation != null){
			int xMoved = 0;
			int yMoved = 0;
			// get current mouse point on screen
			Point screenLocation = e.getLocationOnScreen();
			
			// Only edges that move the top or left side shift the window; right and bottom drags
			// keep the location.
			switch(edge){
				case TITLE_BAR:
				case TOP_LEFT:
					xMoved = screenLocation.x - mouseLocation.x;
					yMoved = screenLocation.y - mouseLocation.y;
					break;
				case LEFT:
				case BOTTOM_LEFT:
					xMoved = screenLocation.x - mouseLocation.x;
					break;
				case TOP:
				case TOP_RIGHT:
					yMoved = screenLocation.y - mouseLocation.y;
					break;
			}
			// constants don't change
			final Rectangle localScreenBounds = UIUtilities.getScreenBounds(mouseLocation);
			final Insets insets = frame.getRootPane().getInsets();
			int X = originalLocation.x + xMoved;
			// The top may not rise above the screen top minus the root pane's top inset, so the
			// title bar stays reachable; the screen is chosen by the press position.
			int Y = Math.max(localScreenBounds.y - insets.top, originalLocation.y + yMoved);
			
			if(edge == Edge.TITLE_BAR){
				frame.setLocation(X, Y);
			}
			else{
				Dimension minSize = frame.getRootPane().getMinimumSize();
				// the window must keep at least its minimum size
				final int maxX = originalLocation.x + originalSize.width - minSize.width;
				final int maxY = originalLocation.y + originalSize.height - minSize.height;
				X = Math.min(maxX, X);
				Y = Math.min(maxY, Y);
				
				int dw = screenLocation.x - mouseLocation.x;
				int dh = screenLocation.y - mouseLocation.y;
		
				// Dragging the left or top edge toward the window shrinks it, so those deltas are
				// negated; plain edges zero the unused axis.
				switch(edge){
					case TOP_LEFT:
						dh = -dh;
						dw = - dw;
						break;
					case LEFT:
						dh = 0;
						dw = -dw;
						break;
					case BOTTOM_LEFT:
						dw = -dw;
						break;
					case TOP:
						dh = -dh;
						dw = 0;
						break;
					case TOP_RIGHT:
						dh = -dh;
						break;
					case RIGHT:
						dh = 0;
						break;
					case BOTTOM:
						dw = 0;
						break;
				}
				int w = Math.max(minSize.width, originalSize.width + dw);
				int h = Math.max(minSize.height,  originalSize.height + dh);
				frame.setBounds(X, Y, w, h);
				frame.doLayout();
			}
		}
	}
	
	@Override
	public void mouseMoved(MouseEvent e) {
		// get the MouseEvent location relative to the root pane
		Point p = e.getPoint();
		// Overwritten again by mousePressed, which re-evaluates the edge from the press point.
		edge = getEdge(p);

		if(edge == null){
			frame.setCursor(Cursor.getDefaultCursor());
		}
		else {
			Cursor cursor = null;
			switch(edge){
				// Opposite corners share one diagonal cursor shape; TITLE_BAR gets the default
				// cursor.
				case TOP_LEFT:
				case BOTTOM_RIGHT:
					cursor = Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
					break;
				case LEFT:
					cursor = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
					break;
				case BOTTOM_LEFT:
				case TOP_RIGHT:
					cursor = Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
					break;
				case TOP:
				case BOTTOM:
					cursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
					break;
				case RIGHT:
					cursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
					break;
				default:
					cursor = Cursor.getDefaultCursor();
			}
			// set the new cursor on the frame
			frame.setCursor(cursor);
		}
	}
	
	@Override
	public void mouseExited(MouseEvent e) {
		// During a drag the pointer may leave the window, so the cached drag state is kept until
		// release.
		if(mouseLocation == null){
			clear();
			frame.setCursor(Cursor.getDefaultCursor());
		}
	}
	
	private Edge getEdge(Point p) {
		int x = p.x;
		int y = p.y;
		
		// The root pane must be a SubxUndecoratedRootPane, or this cast throws.
		SubxUndecoratedRootPane rootPane = (SubxUndecoratedRootPane)frame.getRootPane();
		// A non-resizable window has no resize zones; only the banner area moves it.
		if (!frame.isResizable()){
		
	    	if( y < rootPane.topBannerComponent.getHeight() )
	            return Edge.TITLE_BAR;
	    	else return null;
		}
		
		// Corners are tested before plain edges, and the top BORDER_HIT pixels resize rather than
		// move. Example: width 800 makes x >= 794 the right edge.
		if (y <= BORDER_HIT){
			if ( x <= BORDER_HIT)
				return Edge.TOP_LEFT;
			if ( x >= rootPane.getWidth() - BORDER_HIT)
				return Edge.TOP_RIGHT;
		    return Edge.TOP;
		} 
		if ( y >= rootPane.getHeight() - BORDER_HIT){
			if ( x <= BORDER_HIT)
				return Edge.BOTTOM_LEFT;
			if ( x >= rootPane.getWidth() - BORDER_HIT)
				return Edge.BOTTOM_RIGHT;
			return Edge.BOTTOM;
		} 
		if ( x <= BORDER_HIT)
			return Edge.LEFT;
		if ( x >= rootPane.getWidth() - BORDER_HIT)
			return Edge.RIGHT;
		
		if( y < rootPane.topBannerComponent.getHeight() )
	            return Edge.TITLE_BAR;
	    else return null;
	}
	
}
