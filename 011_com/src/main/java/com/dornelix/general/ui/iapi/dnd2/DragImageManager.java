package com.dornelix.general.ui.iapi.dnd2;

import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.privilege.Priv;
import com.dornelix.general.ui.iapi.swing.SubxWindow;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Window;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DragSourceMotionListener;
import java.security.AccessController;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

/**
 * The <code>DragImageManager</code> is an implementation of DragSourceListener
 * and DragSourceMotionListener which creates a drag image based on the icon
 * provided by a transfer handler.
 */
public class DragImageManager implements
        DragSourceListener,
        DragSourceMotionListener
{   

    /**
     * Determines if a lightweight or heavyweight window is used as the drag image.
     */
    private static final boolean sUseHeavyweightDragImage =
        AccessController.doPrivileged(Priv.getBooleanSystemProperty( "com.dornelix.general.ui.iapi.dnd2.UseHeavyweightDragImage" ));

    /**
     * Built when the class loads, and the constructor registers it with the default DragSource, so
     * calling instance() is enough to have the listeners attached. The heavyweight choice above is
     * also read only once at class load, so changing the system property later has no effect.
     */
    private static DragImageManager sInstance = new DragImageManager();
        /**
     * Returns an instance of the DragImageManager which has already been
     * registered with the default DragSource.
     */
    public static DragImageManager instance() { return sInstance; }

    private DragImageManager() {
        registerDragSource(DragSource.getDefaultDragSource());
    }
    
    /**
     * Adds this object as a listener to the specified drag source.
     */
    public void registerDragSource(DragSource src) {
        src.addDragSourceListener(this);
        src.addDragSourceMotionListener(this);
    }

    /**
     * The drag image which is used to render the current image.
     */
    private IconDragImage image;

    /**
     * Called when the state of the drag source event changes.
     */
    protected void updateImage(DragSourceEvent e) {
        // The transfer handler is read only when the drag source component is a JComponent.
        Component source = e.getDragSourceContext().getComponent();
        TransferHandler th = source instanceof JComponent ? ((JComponent)source).getTransferHandler() : null;
        // The image is made lazily on the first event whose handler is a SubxTransferHandler with
        // a non-null drag image. Until then each event retries, and afterwards events only move
        // it. A single image field means only one drag is tracked at a time.
        if (image == null && th instanceof SubxTransferHandler) { 
            Component component = e.getDragSourceContext().getComponent();
            Image icon = ((SubxTransferHandler)th).getDragImage();
            Point offset = ((SubxTransferHandler)th).getImageOffset();
            if (icon != null) {
                if (sUseHeavyweightDragImage) {
                    image = new HeavyweightIconDragImage(new ImageIcon(icon), offset);
                } else 
                {
                    image = new LightweightIconDragImage(component, new ImageIcon(icon), offset);
                }
                // Positioned at once so it does not first show at the origin.
                image.move(e.getLocation());
            }
        } else if (image != null) {
            image.move(e.getLocation());
        }
    }
    
    public void dragEnter(DragSourceDragEvent dsde) {
        updateImage(dsde);
    }

    /**
     * This is the only place the image is removed. dragExit only moves it, so it stays visible
     * between targets.
     */
    public void dragDropEnd(DragSourceDropEvent dsde) {
        if (image != null) {
            image.dispose();
            image = null;
        }
    }

    public void dragExit(DragSourceEvent dse) {
        updateImage(dse);
    }

    public void dragOver(DragSourceDragEvent dsde) {
        updateImage(dsde);
    }

    public void dropActionChanged(DragSourceDragEvent dsde) {
        updateImage(dsde);
    }

    public void dragMouseMoved(DragSourceDragEvent dsde) {
        updateImage(dsde);
    }

    /**
     * Provides a base class which has the mechanics of
     * setting and deleting icons.  It is up to the subclasses
     * to implement initializing themselves and maintaining 
     * the position of this component.
     */
    protected static abstract class IconDragImage 
    extends JComponent
    {
        /**
         * The offset from the cursor that the image should start.
         */
        protected Point imageOffset = new Point(-2, -2);
        
        /**
         * The icon that will be rendered.
         */
        protected Icon icon;
        
        /**
         * The window that contains this component.  This may or
         * may not be part of the hierarchy.  If it is a reference
         * to a root pane, it isn't part of the hierarchy.
         */
        protected Window window;

        IconDragImage(Icon icon, Point offset) {
            // setIcon sizes the component to the icon. The offset given here always replaces the
            // -2,-2 default.
            setIcon(icon);
            this.imageOffset = offset;
        }

        public Dimension getPreferredSize() {
            if (icon != null) {
                return new Dimension(icon.getIconWidth(), icon.getIconHeight());
            } else {
                return super.getPreferredSize();
            }
        }

        public Point getImageOffset() {
            return imageOffset;
        }
                
        /**
         * Paints the image using the passed in icon.
         */
        protected void paintComponent(Graphics g) {
            if (icon != null) {
                icon.paintIcon(this, g, 0, 0);
            }
        }
        
        /**
         * Sets the icon used in the drag image and performs a 
         * relayout of the image to ensure it isn't cut off.
         */
        public void setIcon(Icon icon) {
            // Resizes only for a new icon. The repaint runs even when the same icon is set again.
            if (this.icon != icon) {
                this.icon = icon;
                setSize(getPreferredSize());
            }
            repaint();
        }
        
        /**
         * Used to move the drag image to the specified location.
         * The location is specified in screen coordinates.
         */
        public abstract void move(Point p);

        /**
         * Removes this component from the hierarchy and/or releases
         * any resources it has.
         */
        public abstract void dispose();
    }

    /**
     * An icon drag image which renders to the current window.  In a top 
     * level application with no splash screens, this would be all
     * the windows on the screen.  For applications with splash
     * screens, this can be one or more windows.
     * <p> 
     * This operates by keeping track of any slave images which render
     * to each JLayeredPane in other windows.
     */
    private static class LightweightIconDragImage
    extends IconDragImage
    {
        /**
         * A flag indicating whether this is a master or slave
         * component.
         */
        private boolean slave;
        
        /**
         * A list of slave icon drag images.
         */
        List<LightweightIconDragImage> slaves;
        
        /**
         * Create a new <code>LightweightIconDragImage</code> and register
         * it with the specified window's layered pane and creates slaves
         * on those layered panes.
         */
        LightweightIconDragImage(Component component, Icon icon, Point offset) {
            this(component, icon, offset, false);            
        }

        /**
         * Creates either a master image (which creates slaves on the other
         * visible windows) or a slave image.
         */
        private LightweightIconDragImage(Component component, Icon icon, Point offset, boolean slave) {
            super(icon, offset);
            this.slaves = CollectionUtilities.createArrayList();
            // A component that is itself a Window is used directly. Otherwise its ancestor window
            // is used, which may be null and leaves the image unattached.
            if (component instanceof Window) {
                this.window = (Window) component;
            } else {
                this.window = SwingUtilities.getWindowAncestor(component);
            }

            // Added on DRAG_LAYER so it paints above the window's ordinary content.
            if (getLayeredPane(this.window) != null) {
                getLayeredPane(this.window).add(this, JLayeredPane.DRAG_LAYER);
            }
            this.slave = slave;
            // Only the master makes slaves, one per other visible RootPaneContainer window, so the
            // image appears whichever window the cursor is over. Windows that become visible after
            // this point get none.
            if (!slave) {
                for (Window window : Window.getWindows()) {
                    if (window != this.window && window.isVisible()) {
                        if (window instanceof RootPaneContainer) {
                            LightweightIconDragImage slaveImage =
                                new LightweightIconDragImage(window, icon, offset, true);
                            slaves.add(slaveImage);
                        }
                    }
                }
            }
        }
        
        /**
         * Moves the drag image to the specified location and notifies any slaves
         * to move.
         */
        public void move(Point p) {
            // A copy is offset so p stays the raw screen point for the slaves, each of which
            // converts it to its own pane. For example, p=(500,300) with offset (-2,-2) gives
            // screen (498,298) before conversion.
            Point frameP = new Point(p);
            frameP.x += imageOffset.x;
            frameP.y += imageOffset.y;
            JLayeredPane layer = getLayeredPane(window);
            if (layer != null) {
                SwingUtilities.convertPointFromScreen(frameP, layer);
                setLocation(frameP);
            }
            
            if (!slave) {
                for (LightweightIconDragImage dragImage : slaves) {
                    dragImage.move(p);
                }
            }
        }
        
        private JLayeredPane getLayeredPane(Window window) {
            if (window == null) return null;
            if (window instanceof RootPaneContainer) {
                return ((RootPaneContainer)window).getLayeredPane();
            }
            return null;
        }

        /**
         * Disposes this image by removing it from the layered pane.
         */
        public void dispose() {
            if (window != null) {
                JLayeredPane pane = getLayeredPane(window);
                if (pane != null) {
                    // The old bounds are repainted before removal so the pane clears the pixels
                    // the image covered.
                    pane.repaint(getX(), getY(), getWidth(), getHeight());
                    pane.remove(this);
                    // Nulling window makes a repeated dispose a no-op for this image.
                    window = null;
                }
            }
            if (!slave) {
                for (LightweightIconDragImage dragImage : slaves) {
                    dragImage.dispose();
                }
            }
        }
    }
    
    /**
     * An icon drag image which is a heavyweight window component.
     * This implementation uses a SubxWindow
     * with always on top enabled.
     */
    private static class HeavyweightIconDragImage
    extends IconDragImage
    {
        /**
         * Initializes this heavyweight icon drag image
         */
        HeavyweightIconDragImage(Icon icon, Point cursorOffset) {
            super(icon, cursorOffset);
            window = new SubxWindow();
            // Always on top and non-focusable so the floating window stays above others without
            // taking focus during the drag.
            window.setAlwaysOnTop(true);
            window.setFocusableWindowState(false);
            window.setEnabled(false);
            window.add(this);
            // pack sizes the window to the icon, through getPreferredSize.
            window.pack();
            window.setVisible(true);
        }
        
        /**
         * Moves the window to the specified absolute screen location.
         */
        public void move(Point p) {
            // Offsets the caller's point in place, so callers must not reuse it after this call.
            p.x += imageOffset.x;
            p.y += imageOffset.y;
            window.setLocation(p);
        }

        /**
         * Disposes the window (the hierarchy will be destroyed).
         */
        public void dispose() {
            if (window != null) {
                window.setVisible(false);
                window.dispose();
                window = null;
            }
        }
    }
}
