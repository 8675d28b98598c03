/*
 * Shows one popup at a time and hides it when the user clicks outside it, moves the mouse away,
 * scrolls outside it, presses Escape or Enter, or when the owner window closes, moves, resizes or
 * is minimised, or the application goes to the background. The popup is a lightweight Swing Popup,
 * or an undecorated dialog when it must take focus. showPopup hides any current popup, stores the
 * new configuration in fields, creates and records the popup and the thread's session, installs
 * one PopupDisposerHandler on the owner window, the toolkit and the desktop, then shows the popup.
 * hidePopup undoes this and then calls the hide handler. The options set by dismissOnClick and
 * commitOnHide are reset on every hide, so chaining them after showPopup applies them to the popup
 * just shown.
 */
package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.role.XSession;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.swing.SubxPopup;
import com.dornelix.general.ui.iapi.swing.SubxSwingUtilities;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.desktop.AppForegroundEvent;
import java.awt.desktop.AppForegroundListener;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.LineBorder;

public class SubxPopupWidgetFactory {
	
	/**
	 * Told whether the popup was cancelled (true, e.g. Escape or a CANCEL default) or committed
	 * (false, e.g. Enter when commitOnEnter is set, or a COMMIT default).
	 */
	@FunctionalInterface
	public interface HideHandler {
		public void popupDismissed(boolean canceledPopup);
	}
	
	/**
	 * Receives the key code of each key pressed while the popup shows, except Escape, and except
	 * Enter when commitOnEnter is set.
	 */
	@FunctionalInterface
	public interface KeyPressHandler {
		public void handleKeyPress(int keyCode);
	}
	
	/**
	 * Decides the canceledPopup value that the no-argument hidePopup passes on, which covers every
	 * dismissal not caused by Escape or Enter.
	 */
	public enum DefaultHideAction {
		COMMIT, CANCEL;
		
		public boolean shouldCancel() {
			return this==CANCEL;
		}
	}
	
	/**
	 * Used instead of a Swing Popup when the popup is focusable, so that its content can take
	 * keyboard focus.
	 */
	class PopupDialog extends JDialog {
		public PopupDialog(JFrame frame, JComponent content) {
			super(frame);
			init(content);
		}
		
		public PopupDialog(Dialog dialog, JComponent content) {
			super(dialog);
			init(content);
		}
		
		private void init(JComponent content) {
			setUndecorated(true);
			setIconImage(null);
			setContentPane(content);
			getRootPane().setBorder(LineBorder.createGrayLineBorder());
			// When focus moves to another window the dialog deactivates, and the popup then hides
			// with the default action.
			addWindowListener(new WindowAdapter() {
				
				@Override
				public void windowDeactivated(WindowEvent e) {
					hidePopup();
				}
			});
			pack();
		}
	}
	
	/**
	 * One instance is made for each popup shown. It listens to the owner window, to toolkit-wide
	 * mouse and key events, and to desktop foreground changes, and every trigger ends in
	 * hidePopup.
	 */
	private class PopupDisposerHandler extends WindowAdapter implements ComponentListener, AWTEventListener, AppForegroundListener {

		/**
		 * Pending delayed hide after the mouse left the popup, or null when none is pending.
		 */
		private Timer timer;

		//WindowListener Methods
		public void windowClosing(WindowEvent e) {
			hidePopup();
		}
		
		/**
		 * A focusable popup's dialog takes focus and so deactivates its owner, so only
		 * non-focusable popups hide here.
		 */
		public void windowDeactivated(WindowEvent e) {
			if (!focusable) {
				hidePopup();
			}
		}
		
		public void windowIconified(WindowEvent e) {			
			hidePopup();
		}
		
		//Component Listener Methods
		@Override
		public void componentHidden(ComponentEvent e) {
						
		}
		
		/**
		 * Moving or resizing the owner would leave the popup at a stale screen position.
		 */
		@Override
		public void componentMoved(ComponentEvent e) {
			hidePopup();			
		}
		
		@Override
		public void componentResized(ComponentEvent e) {
			hidePopup();			
		}
		
		@Override
		public void componentShown(ComponentEvent e) {
						
		}
		
		//AWT Event Listener Methods
		
		@Override
		public void eventDispatched(AWTEvent event) {
			// The toolkit listener is registered only for mouse and key masks, whose sources are
			// components.
			Component src = (Component)event.getSource();
			switch(event.getID()) {
			case MouseEvent.MOUSE_PRESSED:
				// A press hides the popup unless it lands in the popup or on an open menu;
				// dismissOnClick hides even then. Consuming the press keeps it from also acting on
				// the component under the mouse.
				if (dismissOnClick || !(isInPopup(src) || (src instanceof JMenu && ((JMenu)src).isSelected()))) {
					hidePopup();
					((MouseEvent)event).consume();
				}
				break;
				//TODO - Popup is being removed when a menu command is selected
				//But how do we do both at the same time?
				
			case MouseEvent.MOUSE_MOVED:
				// Returning to the popup, a tooltip or an open menu cancels any pending hide.
				if (!shouldHideOnMoveAway || isInPopup(src) || isInTooltip(src) || (src instanceof JMenu && ((JMenu)src).isSelected())) {
					if (timer != null) {
						timer.stop();
						timer = null;
					}
					return;
				}

				// Only one timer runs at a time. If the mouse leaves at t=0 and reenters at 100
				// ms, the timer stops; if it stays outside, the popup hides at 150 ms.
				if (timer == null) {
					timer = new Timer(150, e -> {
						hidePopup();
						timer = null;
					});					
					timer.setRepeats(false);
					timer.start();
				}
				((MouseEvent)event).consume();
				break;

				
			case KeyEvent.KEY_PRESSED:
				handleKeyPressed((KeyEvent)event);
				break;
				
			// A wheel event outside the popup hides it but is not consumed, so the scroll still
			// happens.
			case MouseEvent.MOUSE_WHEEL: 
				if (isInPopup((Component)event.getSource())) {
					return;
				}
				hidePopup();
				break;
			}
		}

		/**
		 * Escape always cancels. Enter commits only when commitOnEnter is set; otherwise it falls
		 * through to the key handler like any other key. Only Escape and a committing Enter are
		 * consumed.
		 */
		private void handleKeyPressed(KeyEvent keyEvent) {
			boolean consume = false;
			switch(keyEvent.getKeyCode()) {
			case KeyEvent.VK_ESCAPE:
				hidePopup(true);
				consume = true;
				break;
			case KeyEvent.VK_ENTER:
				if (commitOnEnter) {
					hidePopup(false);
					consume = true;
					break;
				}
				//Fall through to default case
			default:
				if (keyHandler != null) {
					keyHandler.handleKeyPress(keyEvent.getKeyCode());
				}
			}
			if (consume) {
				keyEvent.consume();
			}
		}
		
		/**
		 * Searches depth-first for a JToolTip at or anywhere below the component.
		 */
		private boolean isInTooltip(Component component) {
			if (component instanceof JToolTip) {
				return true;
			}
			if (component instanceof Container) {
				return Arrays.stream(((Container)component).getComponents()).anyMatch(this::isInTooltip);
			}
			return false;
		}

		/**
		 * A focusable popup only counts its dialog's descendants. Otherwise it also counts the
		 * SubxPopup window, any ancestor of the content (such as the window that holds it), any
		 * descendant of the content, and any JPopupMenu whose invoker is itself in the popup, such
		 * as a dropdown opened from the content.
		 */
		private boolean isInPopup(Component component) {
			if (focusable) {
				return SwingUtilities.isDescendingFrom(component, (PopupDialog)popup);
			}
			if (popup instanceof SubxPopup) {
				if (component == ((SubxPopup)popup).getPopupWindow()) {
					return true;
				}
			}
			if (SwingUtilities.isDescendingFrom(content, component)) {
				return true;
			}
			for(Component c = component; c != null; c = c.getParent()) {
				if (c == content) {
					return true;
				}
				if (c instanceof JPopupMenu) {
					if (isInPopup(((JPopupMenu)c).getInvoker())) {
						return true;
					}					
				}
			}
			return false;
		}
		
		//App Foreground Listener methods		
		@Override
		public void appRaisedToForeground(AppForegroundEvent e) {
			
		}
		
		/**
		 * Sending the application to the background hides the popup with the default action.
		 */
		@Override
		public void appMovedToBackground(AppForegroundEvent e) {
			hidePopup();
		}		
	}

	/**
	 * Created lazily on the first call.
	 */
	private static SubxPopupWidgetFactory singleton;
	public static SubxPopupWidgetFactory getSharedInstance() {
		if (singleton == null) {
			singleton = new SubxPopupWidgetFactory();
		}
		return singleton;
	}
	
	/**
	 * The component shown inside the popup.
	 */
	protected JComponent content;

	/**
	 * The popup currently being displayed if one is being displayed, null otherwise.
	 */
	protected Object popup;

	/**
	 * The handler responsible for hiding the popup.
	 */
	protected PopupDisposerHandler grabber;

	/**
	 * The window which is listened to when the popup is showing.
	 */
	protected Window grabbed = null;
	
	/**
	 * Whether the popup should be hidden when the user moves the mouse away from the popup.
	 */
	private boolean shouldHideOnMoveAway = false;
	
	/**
	 * Whether the popup can grab focus at all
	 */
	protected boolean focusable = false;
	
	/**
	 * Whether pressing Enter should {@link #hidePopup(boolean) hide} the popup as committed.
	 */
	protected boolean commitOnEnter = true;
	
	/**
	 * Whether the popup should {@link #hidePopup() hide} on any mouse press, even one
	 * inside the popup. Reset to false whenever the popup is hidden.
	 */
	protected boolean dismissOnClick = false;
	
	/**
	 * The default hide action.
	 */
	protected DefaultHideAction defaultHideAction = DefaultHideAction.CANCEL;
	
	/**
	 * A flag for keeping the popup visible. If true, hiding the popup does nothing.
	 */
	private boolean blockingHide = false;
	
	/**
	 * Called once after its popup hides, then cleared.
	 */
	protected HideHandler hideHandler;
	
	protected KeyPressHandler keyHandler;
	
	/**
	 * Session current on the showing thread, captured so the hide handler can run inside it.
	 */
	protected XSession session = null;
	
	/**
	 * With a null location, the popup opens just below the parent's left edge.
	 */
	public SubxPopupWidgetFactory showPopup(Component parent, JComponent content, Point location) {
		return showPopup(parent, content, location, null, null);
	}
	
	public SubxPopupWidgetFactory showPopup(Component parent, JComponent content, Point location,
			HideHandler hideHandler, KeyPressHandler keyHandler) {
		// For example, a parent 24 px tall whose top-left corner is at screen point (100,200)
		// gives (100,224).
		if (location == null) {
			location = new Point(0, parent.getHeight());
			SwingUtilities.convertPointToScreen(location, parent);
		}
		return showPopup(parent, content, (int)location.getX(), (int)location.getY(), false, hideHandler, keyHandler);
	}
	
	/**
	 * Enter goes to the key handler instead of committing, and the popup is kept on screen.
	 */
	public SubxPopupWidgetFactory showFocusablePopup(Component parent, JComponent content, Point location,
			HideHandler hideHandler, KeyPressHandler keyHandler) {
		return showFocusablePopup(parent, content, location, hideHandler, keyHandler, false, true);
	}
	
	public SubxPopupWidgetFactory showFocusablePopup(Component parent, JComponent content, Point location,
			HideHandler hideHandler, KeyPressHandler keyHandler, boolean commitOnEnter, boolean constrainToScreen) {
		if (location == null) {
			location = new Point(0, parent.getHeight());
			SwingUtilities.convertPointToScreen(location, parent);
		}
		// Clamps the popup so that its preferred size fits on the screen holding the location. For
		// example, a 300 px wide popup at x=1800 on a 0–1920 screen moves to min(1800,1620)=1620.
		if (constrainToScreen) {
			Dimension size = content.getPreferredSize();
			Rectangle screen = UIUtilities.getScreenBounds(location);			
			location.x = Math.max((int)screen.getMinX(), Math.min((int)location.getX(), (int)screen.getMaxX() - size.width));
			location.y = Math.max((int)screen.getMinY(), Math.min((int)location.getY(), (int)screen.getMaxY() - size.height));
		}
		return showPopup(parent, content, (int)location.getX(), (int)location.getY(), false, true, commitOnEnter, hideHandler, keyHandler);
	}
	
	public SubxPopupWidgetFactory showPopup(Component parent, JComponent content, int x, int y, boolean hideOnMoveAway,
			HideHandler hideHandler, KeyPressHandler keyHandler) {
		return showPopup(parent, content, x, y, hideOnMoveAway, false, true, hideHandler, keyHandler);
	}
	
	public SubxPopupWidgetFactory showPopup(Component parent, JComponent content, int x, int y, boolean hideOnMoveAway, boolean focusable, boolean commitOnEnter,
			HideHandler hideHandler, KeyPressHandler keyHandler) {
		// The previous popup must be hidden before its handlers, session and focusable flag are
		// overwritten, because hidePopup reads them. focusable must be set before createPopup and
		// _showPopup, which branch on it.
		hidePopup();
		this.focusable = focusable;
		this.commitOnEnter = commitOnEnter;
		this.shouldHideOnMoveAway = hideOnMoveAway;
		this.content = content;
		this.hideHandler = hideHandler;
		this.keyHandler = keyHandler;
		
		this.popup = createPopup(parent, x, y);
		this.session = CurrentSession.getThreadCurrentSession();
		
		// Listeners are attached before the popup becomes visible, so the first events after it
		// appears are already seen.
		addDisposerListeners(SubxSwingUtilities.findWindow(parent));
		_showPopup();
		
		return this;
	}
	
	public SubxPopupWidgetFactory dismissOnClick() {
		dismissOnClick = true;
		return this;
	}
	
	public SubxPopupWidgetFactory commitOnHide() {
		defaultHideAction = DefaultHideAction.COMMIT;
		return this;
	}
	
	/**
	 * Reads the focusable and content fields, so it must run after showPopup sets them. A window
	 * ancestor that is not a JFrame is cast to Dialog.
	 */
	protected Object createPopup(Component parent, int x, int y) {
		if (focusable) {
			Window w = SwingUtilities.getWindowAncestor(parent);
			PopupDialog popup;
			if (w instanceof JFrame) {
				popup = new PopupDialog((JFrame) w, content);
			} else {
				popup = new PopupDialog((Dialog)w, content);
			}
			popup.setLocation(x, y);
			popup.pack();
			return popup;
		} else {
			return PopupFactory.getSharedInstance().getPopup(parent, content, x, y);
		}
	}
	
	
	protected void _showPopup() {
		if (focusable) {
			((PopupDialog)popup).setVisible(true);
		} else {
			((Popup)popup).show();
		}
	}
	
	/**
	 * Branches on focusable, which must still match the type of the popup being hidden.
	 */
	protected void _hidePopup() {
		if (focusable) {
			((PopupDialog)popup).dispose();
		} else {
			((Popup)popup).hide();
		}
		clearVariables();
	}
	
	/**
	 * Resets the per-popup options so the next popup starts with a CANCEL default and without
	 * click dismissal.
	 */
	protected void clearVariables() {
		dismissOnClick = false;
		defaultHideAction = DefaultHideAction.CANCEL;
	}
	
	/**
	 * While set, every hidePopup call, including those from the listeners, does nothing, so the
	 * popup stays until unblockHide and a later hide.
	 */
	public void blockHide() {
		this.blockingHide = true;
	}
	
	public void unblockHide() {
		this.blockingHide = false;
	}
	
	public void hidePopup() {
		hidePopup(defaultHideAction.shouldCancel());
	}
	
	public void hidePopup(boolean canceledPopup) {
		if (!blockingHide) {
			// The popup is nulled and its listeners are removed before the hide handler runs, so a
			// nested hidePopup from the handler does nothing.
			if (popup != null) {
				_hidePopup();
				popup = null;
				removeDisposerListeners();
				keyHandler = null;
				if (hideHandler != null) {
					if (session != null) {
						// When a session was captured, the handler runs as an operation of that
						// session rather than directly.
						session.performOperation((VoidOperation)() -> hideHandler.popupDismissed(canceledPopup));
					} else {
						hideHandler.popupDismissed(canceledPopup);
					}
					session = null;
					hideHandler = null;
				}
			}
		}
	}
	
	public boolean isCurrentlyShowingAPopup() {
		return popup != null;
	}

	private void addDisposerListeners(final Window window) {
		grabber = new PopupDisposerHandler();
		
		//Window Listeners
		grabbed = window;
		grabbed.addWindowListener(grabber);
		grabbed.addComponentListener(grabber);
		
		//Static Listeners
		Toolkit.getDefaultToolkit().addAWTEventListener(grabber, 
				AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
		
		//Desktop Listeners
		Desktop.getDesktop().addAppEventListener(grabber);
	}

	/**
	 * Also stops a pending move-away timer, since a late firing would hide whatever popup is
	 * showing by then.
	 */
	private void removeDisposerListeners() {
		//Desktop Listeners
		Desktop.getDesktop().removeAppEventListener(grabber);
		
		//Static Listeners
		Toolkit.getDefaultToolkit().removeAWTEventListener(grabber);
		if (grabber.timer != null) {
			grabber.timer.stop();
			grabber.timer = null;
		}
		
		//Window Listeners
		grabbed.removeWindowListener(grabber);
		grabbed.removeComponentListener(grabber);
		grabbed = null;
	}

}
