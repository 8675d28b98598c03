package com.dornelix.general.ui.iapi.swing;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;

import javax.swing.JViewport;

/**
 * 1. Inject the target into NotifyingViewport via viewport.setView(view)
 * 2. The view must implement NotifyingViewport.Client
 * 3. view's visibleRectChanged(Rectangle visibleRect) will be called whenever size changes
 * 4. view's viewPositionChanged(Point newPoint) will be called whenever the view position
 *    of this viewport changes
 */
public class NotifyingViewport extends JViewport {
	/**
	 * Callbacks for a view placed in a NotifyingViewport.
	 */
	public interface Client {
		void visibleRectChanged(Rectangle visibleRect);
        void viewPositionChanged(Point newPoint);        
	}

	protected void notifyViewVisibleRectChanged() {
		// The rectangle always starts at 0,0 with the viewport's size. Scroll position is reported
		// separately through viewPositionChanged.
		if (getView() instanceof NotifyingViewport.Client)
			((NotifyingViewport.Client)getView()).visibleRectChanged(new Rectangle(0, 0, getWidth(), getHeight()));
	}
	
	protected void notifyViewPositionChanged(Point newPoint) {
		if (getView() instanceof NotifyingViewport.Client)
			((NotifyingViewport.Client)getView()).viewPositionChanged(newPoint);
	}

    public void setViewPosition(Point p) {
        super.setViewPosition(p);
        // Notifies after the superclass has moved the view, so the client sees the new position.
        notifyViewPositionChanged(p);
    }

	public void setViewSize(Dimension newSize) {
		super.setViewSize(newSize);

		notifyViewVisibleRectChanged();
	}

	/**
	 * When the view is resized, the viewport's visible size is reported again.
	 */
	protected class NotifyingViewListener extends ViewListener {

		public void componentResized(ComponentEvent e) {
			super.componentResized(e);

			notifyViewVisibleRectChanged();
		}
	}

	/**
	 * JViewport installs the listener returned here on its view, so view resizes reach the client.
	 */
	protected NotifyingViewport.ViewListener createViewListener() {
		return new NotifyingViewListener();
	}	
}
