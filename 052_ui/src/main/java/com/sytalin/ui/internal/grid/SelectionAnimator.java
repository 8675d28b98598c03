/*
 * Animates a selection outline on a cell component, moving it from the bounds of one range to the
 * bounds of another by stepping a rectangle along a straight line on a shared timer. The
 * constructor works out the start and end bounds and registers the animator with the component.
 * animate then schedules a task that repaints the old and new rectangle areas on each tick. After
 * the last step the task unregisters the animator and runs the callback. Painters read the current
 * rectangle and the single-cell flag while the animation runs, and the instance monitor guards
 * which task is current.
 */
package com.sytalin.ui.internal.grid;

import com.sytalin.core.api.grid.range.QProjectionCellRange;
import com.sytalin.core.api.grid.range.QProjectionRange;
import com.dornelix.general.core.api.role.XSession;
import com.dornelix.general.core.iapi.role.CurrentSession;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Class to animate a copy selection.
 */
@SuppressWarnings("synthetic-access")
public class SelectionAnimator {
	interface SelectionAnimationCallback {
	    public void callback();
	};
	
	static final int INTERVAL = 20; // in millis
	static final long ANIMATION_TIME = 100; // in millis

	/**
	 * A single static Timer serves every animator, so all ticks run one after another on its one
	 * background thread rather than on the caller's thread.
	 */
	static Timer timer = new Timer();
	
	private AbstractCellComponent<?> cellComponent;
	private Point startLocation;
	private Point endLocation;
	private Dimension startSize;
	private Dimension endSize;
	
	private TimerTask task;
	
	private Rectangle selectRect;
	
	private boolean singleCellToSingleCell = false;

	public SelectionAnimator(
		AbstractCellComponent<?> component,
		QProjectionRange from,
		QProjectionRange to)
	{
		// Both ranges must have the same concrete class, for example two cell ranges, or the
		// constructor throws before touching the component.
		if (from.getClass() != to.getClass()) {
			throw new IllegalArgumentException("Can't animate selections of different types");
		}
		
		cellComponent = component;
		Rectangle rect = cellComponent.computeSelectionBounds(from);
		startLocation = rect.getLocation();
		startSize = rect.getSize();
		// selectRect starts at the "from" bounds, so a paint that happens before the first tick
		// draws the starting outline.
		selectRect = rect;
		
		rect = cellComponent.computeSelectionBounds(to);
		endLocation = rect.getLocation();
		endSize = rect.getSize();

		cellComponent.setSelectionAnimator(this);
		
		singleCellToSingleCell = checkCellToCell(from,to);
	}

	private boolean checkCellToCell(QProjectionRange from, QProjectionRange to) {
	    if (!(from instanceof QProjectionCellRange && to instanceof QProjectionCellRange)) {
	        return false;
	    }
	    return ((QProjectionCellRange)from).isSingleCell() && ((QProjectionCellRange)to).isSingleCell();
    }

    public void animate(final SelectionAnimationCallback callback) {
		// Each step adds one fifth of the distance. For example, start x=0 and end x=100 give
		// dx=20, so ticks 1 to 5 set x to 20, 40, 60, 80 and 100, and tick 6 ends the run, about
		// 120 ms after scheduling.
		final int iterations = 5;
		
		final double dx = (double)(endLocation.x - startLocation.x)/(double)iterations;
		final double dy = (double)(endLocation.y - startLocation.y)/(double)iterations;

		final double dw = (double)(endSize.width - startSize.width)/(double)iterations;
		final double dh = (double)(endSize.height - startSize.height)/(double)iterations;
		
		// The session is read on the calling thread and pushed around each run on the timer
		// thread, so code reached from repaint sees the same session.
		final XSession session = CurrentSession.getThreadCurrentSession();
		
		final TimerTask newTask = new TimerTask() {
			int iteration = 0;
			
			public void run() {
				if (session != null) {
					CurrentSession.pushThreadCurrentSession(session);
				}

				iteration++;
				// Only the task still stored in task clears the component's animator and fires the
				// callback. A task that was replaced but was already running when it was cancelled
				// just stops.
				if (iteration > iterations) {
					boolean current;
					synchronized (SelectionAnimator.this) {
						cancel();
						current = task == this;
						if (current) {
							task = null;
							cellComponent.setSelectionAnimator(null);
						}
					}
					if (current && callback != null) {
						callback.callback();
					}
				} else {
					// Erases the previous outline with a 1-pixel margin on every side, because
					// drawRect covers width+1 by height+1 pixels.
					cellComponent.repaint(
						selectRect.x - 1, selectRect.y - 1,
						selectRect.width + 2, selectRect.height + 2);

					// The casts truncate toward zero, so fractional steps are cut and the final
					// tick lands exactly on the end bounds.
					int x = (int)(dx*iteration + startLocation.x);
        		    int y = (int)(dy*iteration + startLocation.y);
        		    int w = (int)(dw*iteration + startSize.width);
        		    int h = (int)(dh*iteration + startSize.height);
        		    
				    selectRect = new Rectangle(x,y,w,h);
				    
   					cellComponent.repaint(
   	        				selectRect.x-1, selectRect.y-1,
   	        				selectRect.width+2, selectRect.height+2);					
				}

				if (session != null) {
                	CurrentSession.popThreadCurrentSession(session);
                }
			}
		};
		
		// Any earlier animation is cancelled before the new task is stored, all under the monitor
		// that run also uses for its end check.
		synchronized (this) {
			cancelTask();
			task = newTask;
		}
		timer.schedule(newTask, INTERVAL, INTERVAL);
	}
	
	/**
	 * This method is not synchronized itself and is called from inside synchronized(this) in
	 * animate.
	 */
	protected void cancelTask() {
		if (task != null) {
			task.cancel();
		}
		task = null;		
	}

	public void paintAnimation(Graphics g) {
		g.setColor(AbstractCellComponent.SELECTION_BOX_COLOR);			
		((Graphics2D)g).setStroke(new BasicStroke(1.0f));
		g.drawRect(selectRect.x,selectRect.y,selectRect.width,selectRect.height);
	}

	public Rectangle getSelectionAnimationRectangle() {
		return selectRect;
	}
	
	public boolean isSingleCellToSingleCell() {
	    return singleCellToSingleCell;
	}
}
