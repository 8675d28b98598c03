package com.dornelix.general.ui.iapi.swing;

import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Optional;
import java.util.stream.Stream;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * An internal use only class that handles moving a window (intended for swing Dialogs) around the screen fluidly by allowing a click and drag
 * from almost any point on the dialog box.
 * <p>
 * <strong>NOTE</strong> not to be confused with drag and drop; this class allows for window position manipulation (defined by
 * {@link Component#setBounds(int, int, int, int)}).
 */
public class FullWindowDragHandler extends MouseAdapter {
	/**
	 * Client-property key on the root pane holding the single handler reused for that window.
	 */
	private static final String WINDOW_DRAG_HANDLER_PROPERTY = "FullWindowDragHandler";
	
    private Point mouseLocation;
    private Point originalLocation;
    private Dimension origionalSize;
    private Window window;

    /**
	 * Installs a new handler into the {@link Window window's} component hierarchy and stores it as a client property on the window's root pane,
	 * so that it can be reused by {@link #install(Component)}.
	 * 
	 * @param window the subject window. Should probably be a dialog but not limited to as such.
	 * 
	 * @throws NullPointerException may be thrown if the subject is null.
	 */
    public static void install(Window window) {
		FullWindowDragHandler handler = new FullWindowDragHandler(window);

		// Listening on the window itself catches presses on areas no panel covers.
		window.addMouseListener(handler);
		window.addMouseMotionListener(handler);

		// Only JPanels get the handler, so buttons, fields and other controls keep their own mouse
		// behaviour.
		FullWindowDragHandler.installInComponents(window, handler);

		// A plain AWT Window has no root pane, so no handler is stored. Each later
		// install(Component) on it then creates another new handler.
		FullWindowDragHandler.getRootPane(window).ifPresent(rp->rp.putClientProperty(WINDOW_DRAG_HANDLER_PROPERTY, handler));
	}

    /**
	 * Installs a pre-existing handler (the instance associated as a client property to the root pane of the nearest window ancestor) on the
	 * subject component and all of it's <i>deep nested</i> descendants. If there is no such handler, a new one is installed for the window.
	 * 
	 * @param comp the subject component. For example, this could be the an ancestor of an arbitrary component buried deep within the component
	 *             hierarchy.
	 * 
	 * @throws NullPointerException may be thrown if the input argument is null.
	 */
    public static void install(Component comp) {
		Window window = SwingUtilities.getWindowAncestor(comp);

		if (window != null) {
			Optional<FullWindowDragHandler> handler = FullWindowDragHandler.getRootPane(window)
			// .. attempt to get a pre-existing installation of the handler
					.map(rp->rp.getClientProperty(WINDOW_DRAG_HANDLER_PROPERTY))
					.map(FullWindowDragHandler.class::cast);

			if (handler.isPresent()) {
				FullWindowDragHandler.installInComponents(comp, handler.get());
			} else {
				// This covers comp as well, since it installs across the whole window.
				FullWindowDragHandler.install(window);	// fall back to ensuring a new handler is installed for the window
			}
		}
	}

    /**
	 * Removes-ish the drag handler from the component hierarchy. <strong>Not necessarily cleaned-up</strong> as this method does not ensure that the
	 * lifecycle of this {@link #install(Component) installed} drag handler is limited (to the lifecycle of the {@link Window window}), but does mean
	 * that references are removed starting at the Window's root.
	 * 
	 * @param comp the component from which to restart the drag handler delete lifecycle of.
	 * 
	 * @throws NullPointerException may be thrown if the input argument is null.
	 */
    public static void uninstall(Component comp) {
		// Accepts a window directly as well as any component inside one.
		Window window = comp instanceof Window ? (Window) comp : SwingUtilities.getWindowAncestor(comp);

		if (window != null) {
			Optional<JRootPane> rootPane = FullWindowDragHandler.getRootPane(window);

			Optional<FullWindowDragHandler> handler = rootPane
					// .. attempt to get the pre-existing installation of the handler
					.map(rp->rp.getClientProperty(WINDOW_DRAG_HANDLER_PROPERTY))
					.map(FullWindowDragHandler.class::cast);

			if (handler.isPresent() && rootPane.isPresent()) {
				// Removes the handler from the whole window, not only from comp's subtree.
				FullWindowDragHandler.uninstallInComponents(window, handler.get());

				rootPane.get().putClientProperty(WINDOW_DRAG_HANDLER_PROPERTY, null);	// removing this property ensures the handler is no longer reused
			}
		}
	}

    /**
	 * Extracts the root pane from the <code>window</code> and returns it wrapped in an optional. Be aware that when <code>window</code> is not an
	 * instance of one of the {@link JDialog}, {@link JFrame} or {@link JWindow} classes, the optional result will be empty. It is upon the calling
	 * method to respond as such.
	 * 
	 * @param window the subject window from which to extract the root pane.
	 * 
	 * @return optional root pane for <code>window</code>.
	 */
    private static Optional<JRootPane> getRootPane(Window window) {
		JRootPane pane = null;

		if (window instanceof JDialog) {
			pane = ((JDialog) window).getRootPane();
		} else if (window instanceof JFrame) {
			pane = ((JFrame) window).getRootPane();
		} else if (window instanceof JWindow) {
			pane = ((JWindow) window).getRootPane();
		}

		return Optional.ofNullable(pane);
	}

	/**
	 * Configures the {@link JPanel}s of <code>comp</code> (and all decedents of that same <code>comp</code>) to support the drag functionality, using the
	 * provided {@link FullWindowDragHandler}.
	 * 
	 * @param comp the component to embed drag functionality to. Though the parameters type is a class with a very wide berth, the intention is to work
	 *             with instances of {@link Window} and/or {@link JDialog} or associated type(s).
	 */
	public static void installInComponents(Component comp, FullWindowDragHandler handler) {
		// Installing twice on the same panel registers the handler twice.
		CollectionUtilities.restrict(streamComponents(comp), JPanel.class).forEach(panel->{
			panel.addMouseListener(handler);
			panel.addMouseMotionListener(handler);
		});
	}

	/**
	 * This is not a true undo operation (to installInComponents) as panels may have another lifecycle aside from the drag functionality added
	 * during {@link #installInComponents(Component, FullWindowDragHandler)}; this can not be easily taken into account so the debt of "removing" the
	 * reference lies with the client.
	 * 
	 * @param comp
	 * @param handler
	 */
	public static void uninstallInComponents(Component comp, FullWindowDragHandler handler) {
		// The window itself is not a JPanel, so its own listeners are removed separately.
		comp.removeMouseListener(handler);
		comp.removeMouseMotionListener(handler);

		CollectionUtilities.restrict(streamComponents(comp), JPanel.class).forEach(panel->{
			panel.removeMouseListener(handler);
			panel.removeMouseMotionListener(handler);
		});
	}

	/**
	 * Allows for as a stream, this component and <i>all</i> of its <b>deep nested</b> descendants. If the input <code>comp</code> is not an instance of
	 * {@link Container}, the component is streamed alone.
	 * 
	 * @param comp the component from which to stream itself with its descendant components.
	 * 
	 * @return a {@link Stream stream} of component(s) starting with this but also <b>all</b> descedants.
	 */
	private static Stream<Component> streamComponents(Component comp) {
		if (comp == null) {
			// we could throw a nullpointer exception but there really isn't any reason to.
			return Stream.empty();
		} else if (comp instanceof Container) {
			// Yields comp first, then its descendants depth-first. The recursion depth equals the
			// nesting depth of the hierarchy.
			return Stream.concat(Stream.of(comp), Arrays.stream(((Container) comp).getComponents()).flatMap(FullWindowDragHandler::streamComponents));
		} else {
			return Stream.of(comp);
		}
	}

    protected FullWindowDragHandler(Window window) {
        this.window = window;
    }

	/**
	 * {@inheritDoc}
	 */
    @Override
    public void mousePressed(MouseEvent e) {
        // Screen coordinates are used because the window moves during the drag, which would shift
        // any component-relative point.
        mouseLocation = e.getLocationOnScreen();
        originalLocation = window.getLocation();
        // Captured so that setBounds keeps the window's size fixed throughout the drag.
        origionalSize = window.getSize();
    }

    /**
	 * Clears the stored mouse and window locations.
	 */
    private void clear() {
        mouseLocation = null;
        originalLocation = null;
    }

	/**
	 * {@inheritDoc}
	 */
    @Override
    public void mouseReleased(MouseEvent e) {
        clear();
        // The repaint is queued to run after the release event finishes.
        SwingUtilities.invokeLater(window::repaint);
    }

	/**
	 * {@inheritDoc}
	 */
    @Override
    public void mouseDragged(MouseEvent e) {
        // If the drag started without a press being recorded, start tracking from here
        if (mouseLocation == null || originalLocation == null || origionalSize == null) {
            mouseLocation = e.getLocationOnScreen();
            originalLocation = window.getLocation();
            origionalSize = window.getSize();
        } else {
            Point screenLocation = e.getLocationOnScreen();

            // Example: press at (100,100) with the window at (50,40), then drag to (130,90). The
            // window moves to (80,30).
            int xMoved = (screenLocation.x - mouseLocation.x);
            int yMoved = (screenLocation.y - mouseLocation.y);

            int X = originalLocation.x + xMoved;
            int Y = originalLocation.y + yMoved;

            window.setBounds(X, Y, (int) origionalSize.getWidth(), (int) origionalSize.getHeight());
        }
    }

	/**
	 * {@inheritDoc}
	 */
    @Override
    public void mouseExited(MouseEvent e) {
        // A drag in progress has mouseLocation set, so leaving a component mid-drag leaves the
        // tracked state intact.
        if (mouseLocation == null) {
            clear();
        }
    }
}
