/*
 * Shows a scrollable list of options in a Swing Popup placed relative to an invoker component, and
 * reports the chosen option through the widget action. showPopup turns the requested point into
 * screen coordinates, keeps it on screen, creates the popup, forwards the invoker's key events to
 * the list (wire) and installs a PopupDisposerHandler that hides the popup when the window changes
 * or the mouse is pressed elsewhere. Moving the pointer over the list changes the selection, and
 * every selection change fires the action. hidePopup removes those listeners again and tells the
 * PopupStatusListener whether the close was a cancel.
 */
package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.widgets.WidgetAdapter;
import com.dornelix.general.ui.iapi.swing.SubxSwingUtilities;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ListPopup<T> extends JComponent implements IWidget<T> {

    private static final long   serialVersionUID    = -1720669143126027603L;

    /**
     * Caps the rows counted by getPreferredSize; with more options than this the list scrolls and
     * the width grows by the vertical scrollbar.
     */
    public static final int     cMaxRows            = 8;
    /**
     * Starts at -1, and getPreferredSize adds it only when positive, so the unset value adds
     * nothing.
     */
    protected int               width               = -1;
    protected AbstractInspectorAction<T>    action;
	protected PopupStatusListener popupListener;
    protected Component         invoker;
    protected Popup		        popup;
    /**
     * Both grabber and grabbed are set by addDisposerListeners and cleared by
     * removeDisposerListeners; grabbed is the invoker's window.
     */
    protected PopupDisposerHandler grabber;
	protected Window            grabbed             = null;
	/**
	 * Created anew by each wire call and removed by unwire, so the two calls must stay paired.
	 */
	protected KeyListener       redispatcher;

	protected MouseHandler      mouseHandler;
	/**
	 * Starts false, so showPopup shows nothing until setEnabled(true) has been called.
	 */
	protected boolean           enabled;
	protected MyList            list;
	protected JScrollPane       pane; 

	/**
	 * canceled is false for Enter or a mouse press on the list, and true for Escape, outside
	 * presses, window changes and a popup replaced by a new showPopup call.
	 */
	public interface PopupStatusListener {
	    public void popupHidden(boolean canceled);
	}

	/**
	 * Registered on the invoker's window and as a global AWT mouse listener only while a popup is
	 * showing.
	 */
	public class PopupDisposerHandler implements WindowListener, ComponentListener, AWTEventListener {
		/* WindowListener methods */
		@Override
		public void windowActivated(WindowEvent e)      { }
		@Override
		public void windowClosed(WindowEvent e)         { }
		@Override
		public void windowClosing(WindowEvent e)        { hidePopup(true); }
		@Override
		public void windowDeactivated(WindowEvent e)    { hidePopup(true); }
		@Override
		public void windowDeiconified(WindowEvent e)    { }
		@Override
		public void windowIconified(WindowEvent e)      { hidePopup(true); }
		@Override
		public void windowOpened(WindowEvent e)         { }

		/* ComponentListener methods */
		@Override
		public void componentHidden(ComponentEvent e)   { }
		@Override
		public void componentMoved(ComponentEvent e)    { hidePopup(true); }
		@Override
		public void componentResized(ComponentEvent e)  { hidePopup(true); }
		@Override
		public void componentShown(ComponentEvent e)    { }

		@Override
		public void eventDispatched(AWTEvent event) {
		    // 	We check to see if something other than
			//	the popup was clicked - if so, we hide.
			switch (event.getID()) {
			case MouseEvent.MOUSE_PRESSED:
			    Component src = (Component) event.getSource();
			    // A press on a JMenu that is already selected is exempted; any other press outside
			    // the popup hides it and marks the event consumed, so components that check
			    // isConsumed ignore the dismissing press.
			    if (!isInPopup(src) && !(src instanceof JMenu && ((JMenu)src).isSelected())) {
			        hidePopup(true);
			        ((MouseEvent)event).consume();
			    }
			    break;
			case MouseEvent.MOUSE_WHEEL: // wheel scrolling outside the popup also hides it
			    // Wheel events inside the popup return early so the scroll pane can still scroll
			    // the list.
			    if (isInPopup((Component)event.getSource()))
			        return;
			    hidePopup(true);
			    break;
			}
		}

		/**
		 * Walks the parent chain and returns true if the component is this popup or any
		 * descendant, such as the list inside the scroll pane.
		 */
		private boolean isInPopup(Component component) {
		    // go up the parent stack to see if we get to ListPopup
		    Component c = component;
		    while (null != c) {
		        if (c == ListPopup.this)
		            return true;
		        c = c.getParent();
		    }
		    return false;
		}
	}

	private class MouseHandler implements MouseListener, MouseMotionListener {
		/**
		 * Tracks whether the pointer is inside the list, so drags that leave the list stop
		 * changing the selection.
		 */
		private boolean on = true;
		@Override
		public void mouseClicked(MouseEvent e)          { }
		@Override
		public void mouseEntered(MouseEvent e)          { on = true; }
		@Override
		public void mouseExited(MouseEvent e)           { on = false; }
		@Override
		public void mousePressed(MouseEvent e)          { if (on) { select(e); hidePopup(false); } }
		@Override
		public void mouseReleased(MouseEvent e)         { }

		@Override
		public void mouseDragged(MouseEvent e)          { if (on) select(e); }
		@Override
		public void mouseMoved(MouseEvent e)            { if (on) select(e); }

		private void select(MouseEvent e) {
			int index = list.locationToIndex(e.getPoint());
			// locationToIndex gives -1 when there is no row to map to, and then the selection is
			// left unchanged.
			if (index >= 0)
			    list.setSelectedIndex(index);
		}
	}

	/**
	 * Re-declaring processKeyEvent as public lets the key listener from wire feed events straight
	 * into the list.
	 */
	private class MyList extends JList {
	    private static final long serialVersionUID = 6541495776967606298L;

	    MyList(ListModel l) {
	        super(l);
	    }

	    @Override
		public void processKeyEvent(KeyEvent e) {
	    	super.processKeyEvent(e);
	    }
	}

	/**
	 * The list model starts empty and enabled starts false, so setOptions and setEnabled(true)
	 * must both be called before showPopup shows anything.
	 */
	public ListPopup(Component parent, AbstractInspectorAction<T> action, PopupStatusListener listener) {
	    invoker = parent;
		setLayout(new BorderLayout());

		list = new MyList(new ActionListModel());
		mouseHandler = new MouseHandler();
		list.addMouseListener(mouseHandler);
		list.addMouseMotionListener(mouseHandler);
		// Fires on every selection change, including those caused only by hovering, so the action
		// sees each intermediate choice.
		list.addListSelectionListener(new ListSelectionListener() {
		    @Override
			public void valueChanged(ListSelectionEvent e) {
		        fireAction();
			}
		});
		// No horizontal scrollbar; the width comes from getPreferredSize instead.
		pane = new JScrollPane(list,
		        ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
		        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		add(pane, BorderLayout.CENTER);
		setInspectorAction(action);
		popupListener = listener;
	}

	public void showPopup() {
		// Places the popup at the invoker's left edge, directly below it (y equals the invoker's
		// height).
		showPopup(0, invoker.getHeight());
	}

	public void showPopup(int x, int y) {
		// Any popup already showing is cancelled first, so listeners are never registered twice.
		hidePopup(true);
		// When the widget is disabled or has no options, only the hide above takes place.
		if (enabled && list.getModel().getSize() > 0) {
			Point p = new Point(x,y);
			// x and y are relative to the invoker; after this call they are screen coordinates.
			SubxSwingUtilities.convertPointToScreen(p, invoker);
			adjustLocationToFitOnScreen(invoker, p);
			popup = PopupFactory.getSharedInstance().getPopup(invoker, ListPopup.this, p.x, p.y);
			wire();
			// The disposer is attached to the window containing the invoker.
			addDisposerListeners(SwingUtilities.getWindowAncestor(invoker));
			popup.show();
		}
	}

	/**
	 * Picks the raster screen whose bounds contain p. If none does, it falls back to the invoker's
	 * graphics configuration, and then to the default screen size with zero insets. It then pulls
	 * p back so that the popup's preferred size fits.
	 */
	private void adjustLocationToFitOnScreen(Component invoker, Point p) {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        GraphicsConfiguration gc = null;
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] gd = ge.getScreenDevices();
        for (int i = 0; i < gd.length; i++) {
            if (gd[i].getType() == GraphicsDevice.TYPE_RASTER_SCREEN) {
                GraphicsConfiguration dgc = gd[i].getDefaultConfiguration();
                if (dgc.getBounds().contains(p)) {
                    gc = dgc;
                    break;
                }
            }
        }

        if (gc == null && invoker != null) {
            gc = invoker.getGraphicsConfiguration();
        }

        Insets screenInsets;
        Rectangle screenBounds;

        if (gc != null) {
            screenInsets = toolkit.getScreenInsets(gc);
            screenBounds = gc.getBounds();
        } else {
            screenInsets = new Insets(0, 0, 0, 0);
            screenBounds = new Rectangle(toolkit.getScreenSize());
        }

        // Usable size is the screen size minus its insets, such as a taskbar; e.g. a 1080 px tall
        // screen with a 40 px bottom inset leaves 1040.
        int scrWidth = screenBounds.width - Math.abs(screenInsets.left + screenInsets.right);
        int scrHeight = screenBounds.height - Math.abs(screenInsets.top + screenInsets.bottom);
        Dimension size = getPreferredSize();
        // Widened to long so that adding the size to a large coordinate cannot overflow int.
        long pw = (long) p.x + (long) size.width;
        long ph = (long) p.y + (long) size.height;

        // E.g. with screen x 0, usable width 1920, p.x 1800 and width 200: 2000 > 1920, so p.x
        // becomes 1720.
        if (pw > screenBounds.x + scrWidth) {
            p.x = screenBounds.x + scrWidth - size.width;
        }
        if (ph > screenBounds.y + scrHeight) {
            p.y = screenBounds.y + scrHeight - size.height;
        }
        // The left and top clamps run last, so a popup larger than the screen is pinned to its
        // top-left corner rather than pushed off it.
        if (p.x < screenBounds.x) {
            p.x = screenBounds.x;
        }
        if (p.y < screenBounds.y) {
            p.y = screenBounds.y;
        }
    }

    public void hidePopup(boolean cancel) {
		// Does nothing when no popup is showing, so repeated hides notify the listener only once.
		if (popup != null) {
			popup.hide();
			// popup is cleared before the listener callbacks, so a hide triggered from within them
			// returns at once.
			popup = null;
			removeDisposerListeners();
			unwire();
			popupListener.popupHidden(cancel);
		}
	}

    public void setListCellRenderer(ListCellRenderer renderer) {
        list.setCellRenderer(renderer);
    }

    public ListCellRenderer getListCellRenderer() {
        return list.getCellRenderer();
    }

    /**
     * getPreferredSize adds this value to the inset width and then keeps the widest row, so it
     * sets a lower bound on the content width.
     */
    public void setMinimumWidth(int width) {
        this.width = width;
    }

	protected void wire() {
    	// Enter closes as a choice and Escape closes as a cancel. Other keys are re-created with
    	// the list as source and passed to the list, so its key handling (for example, moving the
    	// selection) runs although the events arrive at the invoker. Every event is then consumed,
    	// so the invoker does not also act on it.
    	redispatcher = new KeyListener() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
					hidePopup(false);
				else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					hidePopup(true);
				} else if (!e.isConsumed())
					list.processKeyEvent(new KeyEvent(list, e.getID(), e.getWhen(), e.getModifiers(), e.getKeyCode(), e.getKeyChar(),  e.getKeyLocation()));
				e.consume();
			}
			@Override
			public void keyReleased(KeyEvent e) {
				if ( !e.isConsumed())
					list.processKeyEvent(new KeyEvent(list, e.getID(), e.getWhen(), e.getModifiers(), e.getKeyCode(), e.getKeyChar(),  e.getKeyLocation()));
				e.consume();
			}
			@Override
			public void keyTyped(KeyEvent e) {
				if ( !e.isConsumed())
					list.processKeyEvent(new KeyEvent(list, e.getID(), e.getWhen(), e.getModifiers(), e.getKeyCode(), e.getKeyChar(),  e.getKeyLocation()));
				e.consume();
			}

		};
		// Listening on the invoker means these key events only arrive while the invoker receives
		// keyboard input.
		invoker.addKeyListener(redispatcher);
    }

	protected void unwire() {
		invoker.removeKeyListener(redispatcher);
	}

	// Begin IWidget methods...
	@Override
	public void setInspectorAction(AbstractInspectorAction<T> action) {
	    WidgetAdapter.willSetAction(this, action);
        this.action = action;
        WidgetAdapter.didSetAction(this, action);
	}

	@Override
	public AbstractInspectorAction<T> getInspectorAction() {
		return action;
	}

	@SuppressWarnings("unchecked")
	@Override
	public T getValue() {
	    // JList gives null when nothing is selected; the cast to T is unchecked.
	    return (T) list.getSelectedValue();
	}

	@Override
    public void setValue(T value) {
	    // we do not set the list data here. Options must already have been set using
	    // setOptions().
        list.setSelectedValue(value, true);
    }

	/**
	 * Replaces the model's contents with an array copy of the collection and signals a contents
	 * change to the list.
	 */
	@Override
	public void setOptions(Collection< ? extends T> values) {
	    ((ActionListModel)list.getModel()).setListData(values.toArray());
	}

	@Override
	public void setEnabled(boolean enabled) {
	    // Only stored and not passed to the superclass, so it gates showPopup without changing the
	    // component's own enabled state.
	    this.enabled = enabled;
	}

	@Override
	public void setVisible(boolean visible) {
	    // NOOP - visiblity is controlled by popup
	}
	/* End IWidget methods */

	@Override
    public void propertyChange(PropertyChangeEvent evt) {
	    WidgetAdapter.propertyChange(this, evt);
	}

	protected void fireAction() {
	    WidgetAdapter.fireAction(this);
	}

	@Override
	public Dimension getPreferredSize() {
	    // Adds the insets of this component and of the scroll pane, plus the width set through
	    // setMinimumWidth. It then renders up to cMaxRows rows with the current renderer, keeping
	    // the widest row and summing the heights. E.g. 20 options with 16 px rows and zero insets
	    // give a height of 8 × 16 = 128, plus the scrollbar width.
	    Insets insets = getInsets();
	    int count = list.getModel().getSize();
	    int end = Math.min(count, cMaxRows);
	    Dimension size = new Dimension(insets.left + insets.right, insets.top + insets.bottom);
	    // Account for the scroll pane's insets
	    insets = pane.getInsets();
	    size.width  += insets.left + insets.right;
	    if (width > 0)
	        size.width += width;
	    size.height += insets.top + insets.bottom;
	    for (int ct = 0; ct < end; ct++) {
	        Component comp = getListCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(ct), ct, false, false);
	        Dimension elementSize = comp.getPreferredSize();
	        size.width = Math.max(size.width, elementSize.width);
	        size.height += elementSize.height;
	    }
	    // More options than rows shown means the vertical scrollbar will appear, so its width is
	    // reserved.
	    if (count > end) {
	        // add some room for the slider
	        // should we only do this is we are scrolling?
	        size.width += pane.getVerticalScrollBar().getPreferredSize().width;
        }
	    return size;
	}


	/**
	 *  Registers this shell to handle various events.
	 */
	protected void addDisposerListeners(Window c) {
		grabbed = c;
		grabber = new PopupDisposerHandler();
        grabbed.addWindowListener(grabber);
        grabbed.addComponentListener(grabber);
    	// A Toolkit-wide listener sees mouse, motion and wheel events for every component in the
    	// application, not only those in this window.
    	Toolkit.getDefaultToolkit().addAWTEventListener(grabber,
    	        AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
	}

	protected void removeDisposerListeners() {
		// Removes the same handler instance from the Toolkit and from the window, then drops the
		// window reference.
		Toolkit.getDefaultToolkit().removeAWTEventListener(grabber);
        grabbed.removeWindowListener(grabber);
        grabbed.removeComponentListener(grabber);
		grabbed = null;
	}

    /**
     * Backs the list with the array given to setListData; a null array reads as an empty list.
     */
    private class ActionListModel implements ListModel {

        Object[] values;
        EventListenerList listenerList = new EventListenerList();

        public void setListData(Object[] data) {
            values = data;
            fireListDataChanged();
        }

        @Override
        public int getSize() {
            return values != null ? values.length : 0;
        }

        @Override
        public Object getElementAt(int index) {
            return values != null ? values[index] : null;
        }

        @Override
        public void addListDataListener(ListDataListener l) {
            listenerList.add(ListDataListener.class, l);
        }

        @Override
        public void removeListDataListener(ListDataListener l) {
            listenerList.remove(ListDataListener.class, l);
        }

        protected void fireListDataChanged() {
            for (ListDataListener element : listenerList.getListeners(ListDataListener.class)) {
                // Sends one CONTENTS_CHANGED event covering index 0 through getSize() to each
                // registered listener.
                element.contentsChanged(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, getSize()));
            }
        }

    }

}
