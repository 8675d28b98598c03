package com.dornelix.general.ui.iapi.swing;

import com.dornelix.general.ui.iapi.role.AbstractSessionTimerAction;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * This class is used to implement auto scrolling behaviour in objects that
 * implement AutoScrollable.
 * To use, you call
 * SubxAutoScroller.processMouseDragged(MouseEvent) from your
 *    mouseDragged method.
 *    For subsequent dragging events call
 *    SubxAutoScroller.isRunning(AutoScrollable) to find out whether auto scrolling is active.
 *    When you receive a mouseReleased event you can call
 *    SubxAutoScroller.stop  to get the code to clean up.
 */
public class SubxAutoScroller {
	/**
	 * All state is static, so only one AutoScrollable auto-scrolls at a time. Starting another one
	 * stops the current one first.
	 */
	private static SubxAutoScroller sharedInstance = new SubxAutoScroller();

	private static MouseEvent event;
	private static AbstractSessionTimerAction timer;
	private static AutoScrollable scrollable;

	public static void stop(AutoScrollable c) {
		sharedInstance._stop(c);
	}

	public static boolean isRunning(AutoScrollable c) {
		return sharedInstance._isRunning(c);
	}

	public static void processMouseDragged(MouseEvent e) {
		sharedInstance._processMouseDragged(e);
	}

	SubxAutoScroller() {
	}

	private void start(AutoScrollable c, MouseEvent e) {

		// Read before any state changes because the stored event is built from this component's
		// screen position.
		Point screenLocation = c.getComponent().getLocationOnScreen();

		// A drag on a different scrollable ends the previous run. If none is running, scrollable
		// is null and _stop(null) just clears the fields.
		if (scrollable != c) {
			_stop(scrollable);
		}
		scrollable = c;
		// the stored event holds screen coordinates; they are made relative again on each tick
		event = new MouseEvent(scrollable.getComponent(), e.getID(),
				e.getWhen(), e.getModifiers(), e.getX() + screenLocation.x, e
						.getY()
						+ screenLocation.y, e.getXOnScreen(), e.getYOnScreen(),
				e.getClickCount(), e.isPopupTrigger(), 0);
		// _stop nulls the timer, so each new run builds a fresh one. Each tick reads the static
		// event, so later drags change what the running timer sends.
		if (timer == null) {
			timer = new AbstractSessionTimerAction(100, true) {

				@Override
				public void performAction(ActionEvent x) {
					JComponent component = scrollable.getComponent();
					// The timer stops itself once the component is gone, hidden, or its event has
					// been cleared.
					if (component == null || !component.isShowing()
							|| event == null) {
						_stop(scrollable);
					} else {
						Point screenLocation = component.getLocationOnScreen();

						// Screen coordinates are turned back into component coordinates, so the
						// point stays fixed on screen while the component scrolls. Example: x 5 on
						// a component at screen x 200 is stored as 205. It gives 5 again, or 45
						// once the component has moved to 160.
						MouseEvent e = new MouseEvent(component, event.getID(),
								event.getWhen(), event.getModifiers(), event
										.getX()
										- screenLocation.x, event.getY()
										- screenLocation.y,
								event.getXOnScreen(), event.getYOnScreen(),
								event.getClickCount(), event.isPopupTrigger(),
								0);
						scrollable.processAutoScroll(e);
					}
				}
			};
		}
		if (!timer.isRunning()) {
			timer.start();
		}
	}

	private void _stop(AutoScrollable c) {
		if (scrollable == c) {
			if (timer != null) {
				timer.stop();
			}
			timer = null;
			event = null;
			scrollable = null;
		}
	}

	/**
	 * True only for the registered scrollable, and only while its timer runs.
	 */
	private boolean _isRunning(AutoScrollable c) {
		if (c == scrollable && timer != null && timer.isRunning()) {
			return true;
		} else {
			return false;
		}
	}

	private void _processMouseDragged(MouseEvent e) {
		// Drags on components that are not AutoScrollable are ignored.
		if (!(e.getComponent() instanceof AutoScrollable)) {
			return;
		} else {
			AutoScrollable as = (AutoScrollable) e.getComponent();
			boolean stop = true;
			if (as.getComponent().isShowing()) {
				Rectangle visibleRect = as.getComponent().getVisibleRect();
				// A drag inside the visible rectangle stops scrolling, and only a drag outside it
				// starts scrolling. A hidden component is always stopped.
				stop = visibleRect.contains(e.getX(), e.getY());
			}
			if (stop) {
				_stop(as);
			} else {
				start(as, e);
			}
		}
	}

}
