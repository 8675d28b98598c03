package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSubxAction;
import com.dornelix.general.ui.api.widgets.IContextConfigurable;
import com.dornelix.general.ui.iapi.actions.AbstractSwingContextAction;
import com.dornelix.general.ui.iapi.actions.ActionRegistry;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;

/**
 * A pulldown popup button.
 * 
 */
public class InspectorToolBarPulldownButton extends AbstractInspectorToolBarButton<Object> implements IContextConfigurable {
	/**
	 * Config key whose value is a comma separated list of action names, read by getActions.
	 */
	private static final String cActionGroupName = "action-set";
	
	/** shim on the right of the wedge. */
	protected static final int sWedgeWidthShimRight = 2;
	protected static final int sWedgeWidthShimLeft = 2;
	
	/**
	 * This is the wedge (a down arrow).
	 */
	private static Image wedgeImage = null;
	private static ImageIcon wedgeIcon = null;
	
	/**
	 * start X coordinate
	 */
	protected int wedgeX;
	protected int wedgeY;
	protected int wedgeWidth;
	protected int wedgeHeight;
	
	/**
	 * The popup component for this button.
	 */
	protected JPopupMenu popup = null;
	
	protected int dividerX;	// x coord of the divider, just some pixels left of the wedge
	
	/** Own copy of the registered mouse listeners, so that they still
	 * receive the mouse press that opens the popup.
	 */
	protected Vector<MouseListener> myOwnMouseListenerArray = null;
	
	/**
	 * Creates a button without an action or popup.
	 *
	 */
	public InspectorToolBarPulldownButton() {
		this(null, null);
	}
	
	/**
	 * Creates a button for the given action and popup.
	 *
	 */
	public InspectorToolBarPulldownButton(Action a, JPopupMenu p) {
		// Text sits left of the icon, so the wedge drawn into the icon ends up at the right edge
		// of the button.
		setHorizontalTextPosition(SwingConstants.LEFT);
		setAction(a);
		popup = p;
	}

	/** value */
	protected Object value;
	
	/** show popup when they don't hit the wedge */
	protected boolean showDropDown; 

	/**
	 * Reads "popup-class" (a Class with a no-arg constructor), "action-name", "label", "icon" and
	 * "show-dropdown". When both are given, the icon wins over the label.
	 */
	public void configure(Map<String, Object> config, IActionContext context) {
		//Handle popup class
		if (config.containsKey("popup-class")) {
			try {
				popup = (JPopupMenu)((Class<?>)config.get("popup-class")).newInstance();
			} catch(Exception e) {
				// A failed instantiation, or a class that is not a JPopupMenu, becomes an
				// unchecked exception and the rest of the config is not applied.
				throw new RuntimeException(e);
			}
		}
		
		String actionName = (String)config.get("action-name");
		String label = (String)config.get("label");
		ImageIcon icon = (ImageIcon)config.get("icon");
		// Only the string "true", in any case, turns this on; a missing key gives false.
		showDropDown = Boolean.valueOf((String)config.get("show-dropdown"));
		
		if (actionName != null) {
			setAction(ActionRegistry.instance().getAction(actionName, context));
		}
		
		if (icon != null) {
			setIcon(icon);
		} else if (label != null) {
			setText(label);
		}
	}
	
	/**
	 * A null text is ignored and the old text stays. Otherwise the geometry is reset to wedge-only
	 * and the icon cleared.
	 */
	public void setText(String text) {
		if (text != null) {
			super.setText(text);
			initIcons(null);
			setIcon(null);
		}
	}
	
	/**
	 * Computes the icon, divider and wedge geometry.
	 */
	protected void initIcons(javax.swing.ImageIcon sourceIcon) {
		if (sourceIcon != null) {
			this.sourceIconImage = sourceIcon.getImage();
			this.iconX = getIconWidthShim();
			this.iconY = getIconHeightShim();
			this.iconWidth = sourceIcon.getIconWidth();
			this.iconHeight = sourceIcon.getIconHeight();
		} else {
			this.iconX = getIconWidthShim();
			this.iconY = getIconHeightShim();
			this.iconWidth = 0;
			this.iconHeight = 0;
		}

		// For example, with a shim of 3, a 16 pixel icon and a 7 pixel wedge: dividerX = 3+16+2 =
		// 21, wedgeX = 23, totalX = 23+7+2 = 32.
		dividerX = iconX + iconWidth + 2;
		wedgeX = dividerX + 2;	// two shims on LHS of wedge
		wedgeWidth = getWedgeIcon().getIconWidth();
		totalX = wedgeX + wedgeWidth + sWedgeWidthShimRight;
		// Height is the taller of icon and wedge, plus the shim above and below.
		totalY = Math.max(iconHeight, getWedgeIcon().getIconHeight()) + getIconHeightShim() * 2;
	}

	/**
	 * @see AbstractInspectorToolBarButton#makeDefaultIcon()
	 */
	protected javax.swing.Icon makeDefaultIcon() {
		// Until initIcons has computed a size there is nothing to draw.
		if ((totalX==0) || (totalY==0))
			return null;

		BufferedImage image = newBufferedImage(totalX, totalY);

		Graphics g = image.getGraphics();

		// draw source icon
		if (sourceIconImage != null)
			g.drawImage(sourceIconImage, iconX, iconY, null);

		// draw wedge right of the source icon
		g.drawImage(getWedgeImage(), wedgeX, getIconHeightShim() + 1, null);
		g.dispose();

		return new ImageIcon(image);
	}



	/**
	 * If they tried to hit the pulldown for the popup...
	 */
	boolean inPopupZone(MouseEvent e) {
		int clickX = e.getX(); // mouse x, relative to component's origin

		// dividerX is measured inside the icon, so the left inset maps it to component
		// coordinates. Any press right of the divider, not only on the wedge, counts.
		if (clickX > dividerX + getInsets().left)
			return true;
		else
			return false;
	}

	/**
	 * Normally, this does the same as JButton.  But when the user presses mouse and
	 * it's over the pulldown wedge, we show our popup component.
	 * 
	 * @param e	a mouse event
	 */
	protected void processEvent(java.awt.AWTEvent e) {
		// The press that opens the popup never reaches super, so the button does not arm or fire
		// its action. That is why the tooltip manager and the listener copies are told by hand
		// here.
		if (isEnabled() && e instanceof MouseEvent &&
				e.getID() == MouseEvent.MOUSE_PRESSED &&
				(inPopupZone((MouseEvent) e) || showDropDown) ) {

			ToolTipManager ttMgr = ToolTipManager.sharedInstance();

			// fire mouse pressed at the tool tip manager and our own listeners
			ttMgr.mousePressed((MouseEvent) e);
			if (myOwnMouseListenerArray != null)
				for (int i = 0; i < myOwnMouseListenerArray.size(); i++) 
					myOwnMouseListenerArray.elementAt(i).mousePressed((MouseEvent) e);

			// show the popup
			showPopup();
		}
		else
			super.processEvent(e);
	}


	/**
	 * Add the given mouse listener.
	 * @param ml	a mouse listener
	 */
	public void addMouseListener(MouseListener ml) {
		// super already registers the listener for normal delivery. The copy below is only used
		// for presses that open the popup.
		super.addMouseListener(ml);
		
		if (ml == null)
			return;

		// extra processing here
		if (myOwnMouseListenerArray == null) {
			myOwnMouseListenerArray = new Vector<MouseListener>();
		}
		
		// A listener added twice is kept once in the copy.
		if (!myOwnMouseListenerArray.contains(ml))
			myOwnMouseListenerArray.add(ml);
	}


	/**
	 * Remove the given mouse listener.
	 * @param ml	a mouse listener
	 */
	public void removeMouseListener(MouseListener ml) 
	{
		super.removeMouseListener(ml);
		
		if (myOwnMouseListenerArray != null) { 
			myOwnMouseListenerArray.remove(ml);
			// An empty copy is dropped, so processEvent skips the loop.
			if (myOwnMouseListenerArray.size() == 0)
				myOwnMouseListenerArray = null;
		}
	}


	/**
	 * Is the popup showing for this button.
	 * @return	true or false
	 */
	public boolean isPulledDown() {
		// no popup provided
		if (popup == null)
			return false;
		
		// popup isn't on display
		if (popup.isVisible() == false)
			return false;
		
		// popup is a shared instance - show in various places
		if (popup instanceof PalettePopup) {
			// but this button doesn't own the display
			if (((PalettePopup) popup).getAction() != getAction()) {
				// A shared PalettePopup that is showing for another button's action does not count
				// as pulled down here.
				return false;
			}
		}
		return true;
	}
	
	/**
	 * The wedge icon and image are static, so they are loaded once and shared by every button.
	 */
	protected ImageIcon getWedgeIcon() {
		if (wedgeIcon == null) {
			wedgeIcon = new ImageIcon(getWedgeImage());
		}
		return wedgeIcon;
	}
	
	protected Image getWedgeImage() {
		if (wedgeImage == null) {
			wedgeImage = Images.instance().getImage("pulldown_wedge.png");
		}
		return wedgeImage;
	}
		

	/** 
	 * Show the popup.
	 *
	 */
	public void showPopup() { 
		// The popup opens directly below the button, aligned to its left edge. With no popup, the
		// press is still consumed.
		if (popup != null)
			popup.show(this,0,getHeight()); 
	}


	/**
	 * Only the popup's direct JMenuItems are visited; unwire recurses into submenus.
	 */
	public void unwireActions() {
		if (popup != null) {
			int end = popup.getComponentCount();
			for (int ct = 0; ct < end; ct++) {
				Component comp = popup.getComponent(ct);
				if (comp instanceof JMenuItem) {
					unwire((JMenuItem)comp);
				}
			}
		}
	}

	private void unwire(JMenuItem component) {
		if (component == null) {
			return;
		}
		
		Action action = component.getAction();
		if (action instanceof AbstractSubxAction) {
			((AbstractSubxAction)action).teardown();
		}
		
		if (component instanceof JMenu) {
			JMenu menu = (JMenu)component;
			for (int ct = 0; ct < menu.getMenuComponentCount(); ct++) {
				// JMenu.getItem returns null for separators and other non-item components, which
				// unwire skips.
				unwire(menu.getItem(ct));
			}
		}
	}


	public AbstractInspectorAction<Object> getInspectorAction() {
		// The button's action must be an AbstractInspectorAction, or this cast fails.
		return (AbstractInspectorAction)getAction();
	}
	
	@Override
	public Object getValue() {
		// The value is whatever the action last stored under "LastSetValue"; an action must be set
		// first.
		return getInspectorAction().getValue("LastSetValue");
	}

	@Override
	public void setOptions(Collection<? extends Object> values) {
	}

	@Override
	public void setValue(Object value) {
	}
	
	/**
	 * Looks up the actions named in the comma separated "action-set" entry of the config.
	 */
	protected List<AbstractSwingContextAction<Boolean>> getActions(Map<String, Object> config, IActionContext context) {
		
		List<AbstractSwingContextAction<Boolean>> actions = new ArrayList<AbstractSwingContextAction<Boolean>>();
		String actionNameString = (String)config.get(cActionGroupName);
		// Names that the registry does not resolve are dropped; the order of the rest is kept.
		List<String> actionNames = StringUtilities.parse(actionNameString, ',');
		
		for (String actionName : actionNames) {
			AbstractSwingContextAction<Boolean> action = ActionRegistry.instance().getAction(actionName, context);
			if (action != null) {
				actions.add(action);
			}
		}

		return actions;
	}

}
