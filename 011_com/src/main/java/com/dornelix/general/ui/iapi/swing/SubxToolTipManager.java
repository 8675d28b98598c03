package com.dornelix.general.ui.iapi.swing;

import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.iapi.help.ContextMenuFactory;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.KeyStroke;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Responsible for showing and hiding tooltips of registered components.
 * Handles both HTML and simple tooltip text; HTML text is shown in a
 * scrollable tip that can be entered and focused with the mouse.
 *
 * @see com.dornelix.general.ui.iapi.swing.SubxScrollableToolTip
 */
public class SubxToolTipManager extends MouseAdapter
{


    /**
     * Single shared instance; the constructor is protected, and all components and tips use
     * sharedInstance().
     */
    private static final SubxToolTipManager instance = 
        new SubxToolTipManager();


    /**
     * Whether or not this object is enabled
     */
    protected boolean enabled = true;

    /**
     * Whether or not a tool tip is currently visible
     */
    protected boolean tipShowing;

    /**
     * True if the component tooltip is focused.
     */
    protected boolean tipHasFocus;

    /**
     * Will be true if after the exit tip the enter component
     * should show the tip window immediately.
     */
    protected boolean showImmediately;

    /**
     * Last MouseEvent we were processing.
     */
    protected MouseEvent mouseEvent;

    /**
     * Component the mouse was last over.
     */
    protected JComponent currentComponent;
    
    /**
     * Preferred tip location in the component's coordinates, or null
     * to place the tip near the mouse.
     */
    protected Point preferredLocation;

    /**
     * Text of the current tip; null until it is fetched from the
     * component.
     */
    protected String toolTipText;

    /**
     * The tooltip that is visible.
     */
    protected JToolTip toolTip;

    /**
     * Window tip is being displayed in.
     */
    protected Popup tipWindow;

    /**
     * Window tip is contained in.
     * This will be null if the tip shares the component's window.
     */
    protected Window window;

    /**
     * Timer that delays showing the tip.
     */
    protected Timer showTimer;

    /**
     * Timer that hides the tip after it has been exited.
     */
    protected Timer exitTimer;


    /**
     * F2 with no modifiers; used as the accelerator of FocusToolTipAction.
     */
    protected KeyStroke focusTipKeyStroke;

    /**
     * A listener which moves and displays the ToolTip
     * as the mouse enters a textarea before it actually moves
     */
    protected MouseMotionListener moveBeforeEnterListener;

    /**
     * A 15x15 screen square at the pointer position when the tip appeared. Motion or exits inside
     * it keep a scrollable tip, so the pointer can travel into the tip.
     */
    private Rectangle pathToTip;




    static public SubxToolTipManager sharedInstance() {
        return instance;
    }





    protected SubxToolTipManager() 
    {
        // Single-shot timers: the tip shows 750 ms after the pointer rests, and hides 200 ms after
        // tipExited.
        showTimer = new Timer (750, new ShowAction());
        showTimer.setRepeats (false);
        exitTimer = new Timer (200, new DismissAction());
        exitTimer.setRepeats (false);
        focusTipKeyStroke = KeyStroke.getKeyStroke (KeyEvent.VK_F2, 0);
        moveBeforeEnterListener = new MoveBeforeEnterListener();
    }


    /**
     * Registers a JComponent with the ToolTipManager. All tool tips should
     * be registered with ToolTipManager by using the registerComponent method.
     * @param c The component being registered
     */
    public void registerComponent (JComponent c) 
    {
        //
        // Unregister first so that the listeners are never added twice.
        unregisterComponent (c);
        // The manager itself is added as a motion listener only later, in initiateToolTip, once
        // the pointer is inside the component.
        c.addMouseListener (this);
        c.addMouseMotionListener (moveBeforeEnterListener);
    }

    public boolean isTipScrollable ()
    {
        return (toolTip instanceof SubxScrollableToolTip &&
                ((SubxScrollableToolTip)toolTip).isRenderingScrollableText);
    }



    /**
     * Unregisters a JComponent from the ToolTipManager.
     * @param c The component being unregistered
     */
    public void unregisterComponent (JComponent c) 
    {
        c.removeMouseListener (this);
        // Also removes the motion listener that initiateToolTip adds.
        c.removeMouseMotionListener (this);
        c.removeMouseMotionListener (moveBeforeEnterListener);
        if (c == currentComponent) 
        {
            currentComponent = null;
        }
    }



    /**
     * Mouse drags are ignored.
     */
    public void mouseDragged (MouseEvent event) 
    {
    }



    /**
     * Determines what component the event is occurring over and
     * schedules the timer as appropriate.
     */
    public void mouseMoved (MouseEvent event) 
    {

        // While the scrollable tip is focused, motion over the component is ignored, so the tip
        // neither moves nor closes.
        if (enabled && !tipFocused())
        {
            if (tipShowing)
            {
                if (isTipScrollable() 
                    && pathToTip != null 
                    && pathToTip.contains (event.getLocationOnScreen()))
                {
                    // This location is in the area between the tip and
                    // component, so ignore mouse movement.
                }
                else
                {
                    changeToolTip (event);
                }
            }
            else if (showImmediately)
            {
		// Set once a tip has been shown: moving onto another spot with a tip shows it without the
		// 750 ms delay.
		JComponent component = (JComponent)event.getSource();
                toolTipText = component.getToolTipText (event);
		if (toolTipText != null)
                {
                    preferredLocation = component.getToolTipLocation (event);
		    mouseEvent = event;
		    currentComponent = component;
                    showTipWindow();
                }
            }
            else 
            {
                // No tip is currently visible, make this the
                // current hot spot and schedule the timer.
                currentComponent = (JComponent)event.getSource();
                mouseEvent = event;
                // Cleared so ShowAction fetches the text from the stored event when the timer
                // fires.
                toolTipText = null;
                showTimer.restart();
            }
        }
    }


    public void setEnabled (boolean flag)
    {
        enabled = flag;
        if (!enabled)
        {
            // mouseCancel accepts null here because it never reads its event.
            mouseCancel (null);
        }
    }



    /**
     * Clicking cancels any showing or pending tip.
     */
    public void mouseClicked (MouseEvent event) 
    {
        mouseCancel (event);
    }


    public void mouseEntered (MouseEvent event) 
    {
        if (enabled)
        {
            if (!tipShowing && !tipFocused()) 
            {
                initiateToolTip (event);
            }
        }
    }


    public void mouseExited (MouseEvent event) 
    {
        boolean shouldHideTip = true;
        if (isTipScrollable())
        {
            // this toolTip is showing, see if needs to be hidden or not
            Point p = SubxSwingUtilities.convertPoint 
                ((Component)event.getSource(), event.getPoint(), toolTip);
            if (toolTip != null && toolTip.contains(p))
            {
                shouldHideTip = false;
            }
            else if (pathToTip != null
                     && pathToTip.contains (event.getLocationOnScreen()))
            {
                shouldHideTip = false;
            }
        }
        else if (window != null &&
                 (event.getSource() == window) &&
                 currentComponent != null)
        {
            // this toolTip window is showing, see if needs to be hidden or not
            Point p = SubxSwingUtilities.convertPoint 
                (window, event.getPoint(), currentComponent.getParent());
            // For a tip in its own window, leaving that window back into the component keeps the
            // tip.
            if (currentComponent.getBounds().contains(p))
            {
                shouldHideTip = false;
            }
        }
        if (shouldHideTip)
        {
            mouseCancel (event);
            // Forget the current component
            currentComponent = null; 
        }
    }

    /**
     * Pressing the mouse cancels any showing or pending tip.
     */
    public void mousePressed (MouseEvent event) 
    {
        mouseCancel (event);
    }


    /**
     * Stops any tooltips from showing and clears everything.
     */
    protected void mouseCancel (MouseEvent event)
    {
        // Cancel any pending popup.
        if (tipShowing)
        {
            // Hides a visible tip or stops a pending show, but not both. The exit timer is left
            // running.
            hideTipWindow();
        }
        else 
        {
            showTimer.stop();
        }
        mouseEvent = null;
        showImmediately = false;
    }


    /**
     * Initiates the enabling of a tooltip over the passed in
     * component.
     */
    protected void initiateToolTip (MouseEvent event)
    {
	// Events from the tip's own window never start a tip.
	if (event.getSource() == window)
        {
	    return;
	}

	JComponent component = (JComponent)event.getSource();
	// They got here, get rid of MoveBeforeEnterListener
	component.removeMouseMotionListener (moveBeforeEnterListener);

	mouseEvent = event;

	Point location = event.getPoint();
        boolean outside = (location.x < 0 ||
                           location.x >= component.getWidth() ||
                           location.y < 0 ||
                           location.y >= component.getHeight());
	// Enter events outside the component bounds are dropped before the component becomes current.
	if (outside)
        {
	    // Usually case: eat event.
	    return;
	}
        if (currentComponent != null)
        {
            showTimer.stop();
        }
        // Make sure we are registered exactly once as motion listener.
        component.removeMouseMotionListener (this);
        // Removing first keeps the manager registered exactly once, however often the pointer
        // enters.
        component.addMouseMotionListener (this);
        boolean sameComponent = (currentComponent == component);
	// A new event for an old component, treat it as an enter.
	currentComponent = component;
        // With no tip up, nothing is scheduled here; the next mouseMoved starts the show timer.
        if (tipWindow != null)
        {
            // Tip is already up!  Update it immediately to the new location.
            mouseEvent = event;
            if (showImmediately) 
            {
                String newToolTipText = component.getToolTipText (event);
                Point newPreferredLocation = 
                    component.getToolTipLocation (event);
                
                boolean sameLoc;
                // Null-safe comparison: two null locations count as the same.
                if (preferredLocation != null) 
                {
                    sameLoc =
                        preferredLocation.equals (newPreferredLocation);
                }
                else 
                {
                    sameLoc = (newPreferredLocation == null);
                }
                if (!sameComponent ||
                    !ObjectUtilities.equals (toolTipText, newToolTipText) ||
                    !sameLoc) 
                {
                    toolTipText = newToolTipText;
                    preferredLocation = newPreferredLocation;
                    if (toolTipText != null)
                    {
                        // Show tip immediately, as before.
                        showTipWindow();
                    }
                }
            }
            else
            {
                // Start countdown until we show the tooltip.
                showTimer.start();
            }
        }
    }


    /**
     * Focus lasts until hideTipWindow clears it; while focused, mouseMoved and mouseEntered do
     * nothing.
     */
    protected void focusToolTip()
    {
        if (toolTip != null)
        {
            tipEntered();
            tipHasFocus = true;
        }
    }


    private boolean tipFocused()
    {
        if (toolTip != null && tipHasFocus)
        {
            return true;
        }
        return false;
    }


    protected class ShowAction extends AbstractAction
    {
        public void actionPerformed (ActionEvent e)
        {
            // Checked twice: the component may go away or stop showing before the queued Runnable
            // runs.
            if (currentComponent != null 
                && currentComponent.isShowing())
            {
                // Make sure we invoke this when we're not walking the 
                // component tree to determine component positions.
                SwingUtilities.invokeLater (new Runnable() 
                {
                        public void run()
                        {
                            // Component can be set to null in after the
                            // call to 'invokeLater().'
                            if (currentComponent != null 
                                && currentComponent.isShowing())
                            {
                                if (toolTipText == null && mouseEvent != null)
                                {
                                    toolTipText =
                                        currentComponent.getToolTipText (mouseEvent);
                                    preferredLocation =
                                        currentComponent.getToolTipLocation (mouseEvent);
                                }
                                if (toolTipText != null)
                                {
                                    showImmediately = true;
                                    showTipWindow();
                                }
                                else
                                {
                                    // With no text at fire time, all state is cleared so the next
                                    // motion starts over.
                                    currentComponent = null;
                                    toolTipText = null;
                                    preferredLocation = null;
                                    mouseEvent = null;
                                    hideTipWindow();
                                }
                            }
                        }
                    });
            }
        }
    }


    protected class DismissAction extends AbstractAction
    {
        public void actionPerformed (ActionEvent e)
        {
            hideTipWindow();
        }
    }


    /**
     * A MouseMotionListener which initiates the ToolTip when the mouse
     * moves over a component before a mouseEntered event has started it.
     */
    private class MoveBeforeEnterListener extends MouseMotionAdapter
    {
        public void mouseMoved (MouseEvent event)
        {
            initiateToolTip (event);
        }
    }


    /**
     * Hiding is delayed by the exit timer; a tipEntered within 200 ms keeps the tip.
     */
    public void tipExited() 
    {
        exitTimer.start();
    }


    public void tipEntered()
    {
        exitTimer.stop();
    }


    public AbstractAction getFocusToolTipAction()
    {
        // Returns a new action on each call.
        return new FocusToolTipAction();
    }


    public class FocusToolTipAction extends AbstractAction
    {

        public FocusToolTipAction()
        {
            putValue (ACCELERATOR_KEY, focusTipKeyStroke);
            putValue (NAME, "Focus");
        }

        public void actionPerformed (ActionEvent e)
        {
            // Only a showing SubxScrollableToolTip can be focused.
            if (tipShowing && toolTip instanceof SubxScrollableToolTip)
            {
                focusToolTip();
            }
        }
    }


    public void hideTipWindow()
    {
	// Does nothing when no popup is up. Otherwise it also resets the focus, immediate-show and
	// pathToTip state tied to this tip.
	if (tipWindow != null) 
        { 
            if (window != null)
            {
                window.removeMouseListener (this);
                window = null;
            }
	    tipWindow.hide();
	    tipWindow = null;
            tipShowing = false;
            tipHasFocus = false;
            showImmediately = false;
	    toolTip.getUI().uninstallUI(toolTip);
	    toolTip = null; 
            pathToTip = null;
	}
    }


    private void showTipWindow() 
    {
        //
        // Verify that the current component is still in use and visible.
        if (currentComponent == null ||
            !currentComponent.isShowing() ||
            ContextMenuFactory.isContextMenuShowing())
        {
            // Do not show tip if component is not there
            // or there is a context menu up.
            return;
        }
        
        if (!enabled)
        {
            // Don't show menu if enabled has since been reset to false.
            return;
        }
	Point screenLocation = new Point (0, 0);
        // Uses the transform-aware conversion, so the screen origin is correct for components
        // inside transformed parents.
        SubxSwingUtilities.convertPointToScreen (screenLocation, 
                                                 currentComponent);
	Point location = new Point();
	Rectangle sBounds = 
            currentComponent.getGraphicsConfiguration().getBounds();

	// Any previous tip is disposed before the new one is created, so only one popup is up at a
	// time.
	hideTipWindow();
                
        // Creates the type of tooltip appropriate for this component.
        // May return a scrollable tooltip.
	toolTip = currentComponent.createToolTip();

        // This should cause the scrollpane containing the text area
        // to be properly initialized and ready to receive events.
	toolTip.setTipText (toolTipText);

	Dimension size = toolTip.getPreferredSize();

	// Determine the tip's location.  This will be set to
        // the components preferred tip location if it is the
        // location of the component (not the mouse).
	if (preferredLocation != null) 
        {
	    location.x = preferredLocation.x;
	    location.y = preferredLocation.y;
            SubxSwingUtilities.convertPointToScreen (location, 
                                                     currentComponent);
	}
	else 
        {
	    // Without a preferred location, the tip sits 10 pixels below the pointer; mouseEvent must
	    // be set by the caller.
	    location.x = screenLocation.x + mouseEvent.getX();
	    location.y = screenLocation.y + mouseEvent.getY() + 10;
	}

	// Keeps the tip on the component's screen. Example: screen x 0, width 1920, tip 300 wide at x
	// 1800 moves to x 1620. A tip wider than the screen starts at the screen's left edge.
	if (location.x < sBounds.x) 
        {
	    location.x = sBounds.x;
	}
	else if (location.x - sBounds.x + size.width > sBounds.width) 
        {
	    location.x = sBounds.x + Math.max(0, sBounds.width - size.width);
	}

	if (location.y < sBounds.y) 
        {
	    location.y = sBounds.y;
	}
	else if (location.y - sBounds.y + size.height > sBounds.height) 
        {
	    location.y = sBounds.y + Math.max(0, sBounds.height - size.height);
	}

	PopupFactory popupFactory = PopupFactory.getSharedInstance();
	// PopupFactory takes screen coordinates.
	tipWindow = popupFactory.getPopup (currentComponent, toolTip, 
                                           location.x, location.y);

        // Convert the location back into the component's coordinates.
        SubxSwingUtilities.convertPointFromScreen (location, currentComponent);

        Point locationOnScreen = mouseEvent.getLocationOnScreen();
        // The Rectangle's size is arbitrary -- it allows the mouse to
        // move to the edge of the tip window before it's hidden.
        pathToTip = new Rectangle (locationOnScreen.x, locationOnScreen.y,
                                   15, 15);
	tipWindow.show();
	Window componentWindow = 
            SwingUtilities.windowForComponent (currentComponent);
	window = SwingUtilities.windowForComponent (toolTip);
	// Listens only when the tip has its own window, distinct from the component's, so exits from
	// that window reach mouseExited.
	if (window != null && window != componentWindow) 
        {
	    window.addMouseListener (this);
	}
	else 
        {
	    window = null;
	}

	tipShowing = true;        
    }


    protected void changeToolTip (MouseEvent event) 
    {
        // Determine if component has new tip text or different location
        // or whether to stay put.
	JComponent component = (JComponent)event.getSource();
        String newText = component.getToolTipText (event);
        Point newPreferredLocation = component.getToolTipLocation (event);
        // Both null means no tip here. The tip is closed through the exit timer, leaving 200 ms to
        // enter it.
        if (newText == null && newPreferredLocation == null)
        {
            // New text is null -- mouse has moved to an area with no tip.
            toolTipText = null;
            preferredLocation = null;
            mouseEvent = null;
            currentComponent = null;
            tipExited();
        }
        else
        {
            // Method entered because mousemotion event received.
            mouseEvent = event;
        
            // Counts as changed only when the new text is non-null and differs, or the new
            // location is non-null and differs. A null new location with the same text keeps the
            // tip.
            if ((newText != null && !newText.equals (toolTipText)) ||
                ((newPreferredLocation == null || !newPreferredLocation.equals (preferredLocation)) &&
                 newPreferredLocation != null))
            {
                // Either the tip text or preferred location has changed.
                toolTipText = newText;
                preferredLocation = newPreferredLocation;
                boolean immediate = showImmediately;
                if (immediate || !isTipScrollable())
                {
                    hideTipWindow();
                }
                if (toolTipText != null)
                {
                    if (immediate)
                    {
                        showImmediately = true;
                        showTipWindow();
                    }
                    else
                    {
                        showTimer.restart();
                    }
                }
            }
            else if (tipWindow == null)
	    {
	        showTimer.restart();
            }
        }
    }
}
