package com.dornelix.general.ui.iapi.swing;

import java.awt.geom.Point2D;

/** An IHoverScroller is an object which can be notified
 *  that the mouse is hovering over a certain location in
 *  a Swing user interface. 
 *  
 *  After being notified of a hover point, the hover scroller
 *  can decide to do something in response, but this
 *  does not need to repeat itself.
 *   
 */
public interface IHoverScroller {
	/**
	 * Points are plain Point2D values, so both sides must use the same coordinate space.
	 */
	public void scrollToward(Point2D point);
	public void stopScrolling(Point2D point);
	public boolean accepts(Point2D point);
}
