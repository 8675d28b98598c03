/*
 * Shows a component as a popup, either in a separate window of its own (heavyweight) or as a panel
 * placed in the popup layer of the owner's layered pane (lightweight). The constructor wraps the
 * contents in a BorderLayout panel and sizes that panel to its preferred size. show() then places
 * the panel, and hide() takes it down again, disposing the window in the heavyweight case. Every
 * method branches on the heavyweight flag, which is fixed at construction. fitsOnScreen tests the
 * popup's screen rectangle against the content area of the first frame, dialog, window or applet
 * above the owner.
 */
package com.dornelix.general.ui.iapi.swing;

import com.dornelix.general.core.iapi.Platform;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JApplet;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.JWindow;
import javax.swing.Popup;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

public class SubxPopup extends Popup {
    /**
     * Fixed by the constructor; selects the branch taken in the constructor, show and hide.
     */
    protected boolean    isHeavyweight;
    /**
     * Kept in screen coordinates; a lightweight show converts a copy of it, so repeated shows and
     * fitsOnScreen all see the original value.
     */
    protected Point      screenLocation;
    /**
     * For a lightweight popup whose owner is a JFrame, JDialog or JWindow, this is that window's
     * layered pane rather than the window itself.
     */
    protected Component  owner;
    /**
     * Wrapper panel holding the contents at its center; this panel is what goes into the
     * heavyweight window or into the layered pane.
     */
    protected JPanel     popupComponent;
    /**
     * Non-null only for a heavyweight popup, from construction until hide.
     */
    protected JWindow    window;

    public SubxPopup(Component newOwner, Component contents, int screenX, int screenY, boolean newHeavyweight) {
        isHeavyweight  = newHeavyweight;
        screenLocation = new Point(screenX, screenY);

        // Swapping a top-level owner for its layered pane gives fitsOnScreen, which starts at
        // owner.getParent(), a parent chain that climbs to the window; a bare top-level owner
        // would have no such parent.
        if (!isHeavyweight && (newOwner instanceof JFrame || newOwner instanceof JDialog || newOwner instanceof JWindow))
            newOwner = ((RootPaneContainer)newOwner).getLayeredPane();

        // A simple-scroll-mode viewport repaints its whole view on each scroll instead of copying
        // pixels; this is applied only to lightweight popups, and only when the custom repaint
        // manager is the current one.
        if (!isHeavyweight && SubxRepaintManager.getSubxRepaintManager() != null)
            setBlitModesOnViewports(contents);

        owner           = newOwner;
        popupComponent  = new JPanel(new BorderLayout());
        popupComponent.add(contents, BorderLayout.CENTER);
        // Placeholder origin; a lightweight show replaces it with the converted screen location.
        popupComponent.setLocation(0, 0);

        if (isHeavyweight) {
            // The parent window is null when the owner is null or not yet inside any window.
            window = new SubxWindow(getParentWindow(owner));
            // Showing the window does not take focus from the owner's window; setWindowFocusable
            // can change this later.
            window.setFocusableWindowState(false);
            window.setLocation(screenLocation.x, screenLocation.y);
            window.getContentPane().add(popupComponent, BorderLayout.CENTER);

            if (Platform.isOSX()) {
                // With hasalpha true, 0xffffff has zero alpha bits, so the background is fully
                // transparent white.
                window.setBackground(new Color(0xffffff, true));
                window.getRootPane().putClientProperty("Window.shadow", Boolean.TRUE);
                window.addWindowListener(new WindowAdapter() {
                    public void windowOpened(WindowEvent e) {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                // hide() may have nulled the window before this queued task runs,
                                // hence the check.
                                if (window != null)
                                    window.getRootPane().putClientProperty("apple.awt.windowShadow.revalidateNow", new Long(System.currentTimeMillis()));
                            }
                        });
                    }
                });
            }
        }
        else
            window = null;

        // Contents are laid out first so that the preferred size read on the next line is current.
        contents.validate();
        // The panel is given an explicit size because a JLayeredPane has no layout manager and
        // shows children only at their own bounds.
        popupComponent.setSize(popupComponent.getPreferredSize());

        if (window != null)
            window.pack();
    }

    /**
     * The popup's own window when it is heavyweight, else null.
     */
    public Window getPopupWindow() {
        return window;
    }

    private void setBlitModesOnViewports(Component root) {
        if (root instanceof JViewport)
            ((JViewport)root).setScrollMode(JViewport.SIMPLE_SCROLL_MODE);

        if (root instanceof Container) {
            Container parent = (Container)root;
            int   count = parent.getComponentCount();

            for (int index = 0; index < count; index++)
                setBlitModesOnViewports(parent.getComponent(index));
        }
    }

    public void show() {
        if (isHeavyweight) {
            // The window is packed again after it is shown, and its root pane is repainted.
            window.show();
            window.pack();
            window.getRootPane().repaint();
        }
        else {
            JLayeredPane layeredPane = null;
            Component    addComponent = owner;

            // Walks up from the owner to the first Swing top-level container; a JApplet is
            // accepted here even though the constructor never swaps one out.
            while ((addComponent != null) && (layeredPane == null)) {
                if (addComponent instanceof JFrame)
                    layeredPane = ((JFrame)addComponent).getLayeredPane();
                else if (addComponent instanceof JDialog)
                    layeredPane = ((JDialog)addComponent).getLayeredPane();
                else if (addComponent instanceof JWindow)
                    layeredPane = ((JWindow)addComponent).getLayeredPane();
                else if (addComponent instanceof JApplet)
                    layeredPane = ((JApplet)addComponent).getLayeredPane();

                addComponent = addComponent.getParent();
            }

            // With no such ancestor, the popup is silently not shown.
            if (layeredPane == null)
                return;

            Point addLocation = new Point(screenLocation);
            SubxSwingUtilities.convertPointFromScreen(addLocation, layeredPane);
            popupComponent.setLocation(addLocation);
            // Index 0 puts the panel in front of anything else already in the popup layer.
            layeredPane.add(popupComponent, JLayeredPane.POPUP_LAYER, 0);
            popupComponent.repaint();
        }
    }

    public void hide() {
        if (isHeavyweight) {
            // After this, getPopupWindow returns null, and a pending macOS shadow task sees the
            // null and does nothing.
            window.hide();
            window.getContentPane().removeAll();
            window.dispose();
            window = null;
        }
        else {
            Container parent = popupComponent.getParent();

            if (parent != null) {
                // The bounds are read before removal so that the parent can repaint exactly the
                // area the popup covered.
                Rectangle bounds = popupComponent.getBounds();
                parent.remove(popupComponent);
                parent.repaint(bounds.x, bounds.y, bounds.width, bounds.height);
            }

            // Detaching the contents from the wrapper lets them be added to another container
            // afterwards.
            popupComponent.removeAll();
        }
    }

    /**
     * Returns the owner itself if it is a Window, otherwise its window ancestor; returns null for
     * a null owner.
     */
    protected Window getParentWindow(Component owner) {
        Window parentWindow = null;

        if (owner instanceof Window)
            parentWindow = (Window)owner;
        else if (owner != null)
            parentWindow = SwingUtilities.getWindowAncestor(owner);

        return parentWindow;
    }

    public boolean fitsOnScreen() {
        Component  component = popupComponent;

        if ((owner == null) || (component == null))
            return false;

        // This is the panel's current size, which the constructor set to its preferred size.
        int width  = component.getWidth();
        int height = component.getHeight();
        Container parent = owner.getParent();

        while (parent != null) {
            if (parent instanceof JFrame) {
                Insets i;
                Rectangle r;
                r = parent.getBounds();
                i = parent.getInsets();
                // Content area is the bounds minus the insets. Example: a frame at (100,50),
                // 800x600, top inset 22 gives (100,72,800,578); a popup at (150,100), 200x300 ends
                // at x 350 and y 400, inside, so the result is true.
                r.x += i.left;
                r.y += i.top;
                r.width -= i.left + i.right;
                r.height -= i.top + i.bottom;
                return SwingUtilities.isRectangleContainingRectangle(r, new Rectangle(screenLocation.x, screenLocation.y, width, height));
            }
            else if (parent instanceof JDialog) {
                Insets i;
                Rectangle r;

                r = parent.getBounds();
                i = parent.getInsets();
                r.x += i.left;
                r.y += i.top;
                r.width -= i.left + i.right;
                r.height -= i.top + i.bottom;
                return SwingUtilities.isRectangleContainingRectangle(r, new Rectangle(screenLocation.x, screenLocation.y, width, height));
            }
            else if (parent instanceof JWindow) {
                Insets i;
                Rectangle r;

                r = parent.getBounds();
                i = parent.getInsets();
                r.x += i.left;
                r.y += i.top;
                r.width -= i.left + i.right;
                r.height -= i.top + i.bottom;
                return SwingUtilities.isRectangleContainingRectangle(r, new Rectangle(screenLocation.x, screenLocation.y, width, height));
            }
            else  if (parent instanceof JApplet) {
                // An applet's bounds are relative to its parent, so the origin is replaced with
                // its screen location; no insets are subtracted.
                Rectangle r = parent.getBounds();
                Point p = parent.getLocationOnScreen();
                r.x = p.x;
                r.y = p.y;
                return SwingUtilities.isRectangleContainingRectangle(r,
                                                                     new Rectangle(screenLocation.x, screenLocation.y, width, height));
            }
            else if ((parent instanceof Window) || (parent instanceof Applet))
                return false;
            else
                parent = parent.getParent();
        }

        return false;
    }

    public void setWindowFocusable(boolean focusable) {
        // Has no effect on a lightweight popup or after hide.
        if(window != null) {
            window.setFocusableWindowState(focusable);
        }
    }
}
