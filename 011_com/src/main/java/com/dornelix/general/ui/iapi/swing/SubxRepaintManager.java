/*
 * Repaint manager that can hold back or drop revalidation and repaint requests per topmost root
 * pane. Each root pane maps to a RootPaneInfo holding two nesting counters. While updates are
 * suppressed, invalid components and dirty rectangles are queued instead of going to Swing's
 * RepaintManager. While dirty rectangles are blocked, dirty rectangles are dropped, even during
 * suppression. When the outermost suppression ends, the queues are swapped out under the manager's
 * lock and replayed to the superclass outside it. Dirty regions inside ITransformedComponent
 * ancestors are first mapped into those ancestors' parents. A system property decides whether
 * install and uninstall do anything.
 */
package com.dornelix.general.ui.iapi.swing;

import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.SystemPropertyUtilities;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.privilege.Priv;
import com.dornelix.general.core.iapi.util.ExceptionUtilities;
import com.dornelix.general.ui.iapi.ITransformedComponent;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.lang.reflect.Field;
import java.security.AccessController;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JRootPane;
import javax.swing.RepaintManager;
import javax.swing.RootPaneContainer;

public class SubxRepaintManager extends RepaintManager {
    /**
     * Read once when the class loads, defaulting to true.
     */
    private static final boolean cUseSubxRepaint = AccessController.doPrivileged(Priv.getBooleanSystemProperty("com.dornelix.general.ui.SubxRepaintManager.UseSubxRepaint", true));
    
    /**
     * Installs a fresh instance on every call, which drops any queued state held by a previous
     * instance.
     */
    public static void installRepaintManager()
    {
        if (usingSubxRepaint())
        {
        	RepaintManager.setCurrentManager(new SubxRepaintManager());
        }
    }
    
    public static void uninstallRepaintManager()
    {
        if (usingSubxRepaint())
        {
        	// Replaces whatever manager is current with a plain one.
        	RepaintManager.setCurrentManager(new RepaintManager());
        }
    }

    /**
     * Per-root-pane state. A true result from its methods means the request was handled here and
     * must not be passed on to the superclass.
     */
    private static class RootPaneInfo {
        /**
         * Nesting depth of beginSuppressUpdates calls.
         */
        protected int                             suppressUpdates = 0;
        /**
         * Nesting depth of blockDirtyRects calls.
         */
        protected int                             blockDirtyRects = 0;
        Map<JComponent, List<Rectangle>>          dirtyRects;
        Set<JComponent>                           invalidComponents;

        RootPaneInfo() {
            dirtyRects = CollectionUtilities.createHashMap();
            invalidComponents = new HashSet<>();
        }

        public boolean addInvalidComponent(JComponent component) {
            // During suppression, removal touches only the queue; the superclass is not told.
            if (suppressUpdates > 0) {
                invalidComponents.add(component);
                return true;
            }

            return false;
        }

        public boolean removeInvalidComponent(JComponent component) {
            if (suppressUpdates > 0) {
                invalidComponents.remove(component);
                return true;
            }

            return false;
        }

        public boolean addDirtyRegion(JComponent component, int x, int y, int w, int h) {
            if (suppressUpdates == 0 && blockDirtyRects == 0)
                return false;

            // Three cases: with neither counter set, returns false and the superclass handles the
            // region; when blocked, returns true and the region is dropped; when only suppressed,
            // the region is appended to the component's list, e.g. (0,0,10,10) on A adds one
            // rectangle to A's list.
            if (blockDirtyRects == 0) {
                List<Rectangle> rects = dirtyRects.get(component);

                if (rects == null) {
                    rects = CollectionUtilities.createArrayList();
                    dirtyRects.put(component, rects);
                }

                rects.add(new Rectangle(x, y, w, h));
            }

            return true;
        }

        public boolean suppressUpdates() {
            ++suppressUpdates;

            // True only on the 0-to-1 transition, the outermost begin.
            if (suppressUpdates == 1)
                return true;

            return false;
        }

        public boolean unsuppressUpdates() {
            --suppressUpdates;

            // The clamp means an unmatched end also returns true here, which triggers a flush.
            if (suppressUpdates < 0)
                suppressUpdates = 0;

            if (suppressUpdates == 0)
                return true;

            return false;
        }

        public void flush(SubxRepaintManager manager) {
            // Replays through the private helpers, which go straight to the superclass and skip
            // the queueing checks; invalid components go first, then rectangles.
            for (JComponent component : invalidComponents)
                manager._addInvalidComponent(component);

            for (Map.Entry<JComponent, List<Rectangle>> entry : dirtyRects.entrySet()) {
                for (Rectangle rect : entry.getValue()) {
                    manager._addDirtyRegion(entry.getKey(), rect.x, rect.y, rect.width, rect.height);
                }
            }

            invalidComponents.clear();
            dirtyRects.clear();
        }

        public void blockDirtyRects() {
            ++blockDirtyRects;
        }

        public void unblockDirtyRects() {
            --blockDirtyRects;

            if (blockDirtyRects < 0)
                blockDirtyRects = 0;
        }

        public boolean markCompletelyClean(JComponent component) {
            // During suppression or blocking, queued rectangles for the component are dropped and
            // the superclass is not told.
            if (suppressUpdates == 0 && blockDirtyRects == 0)
                return false;

            dirtyRects.remove(component);
            return true;
        }
    }

    public static boolean usingSubxRepaint()
    {
    	return cUseSubxRepaint;
    }

    /**
     * Weak keys let root panes of discarded windows be collected; components outside any root pane
     * share the entry under the null key.
     */
    protected Map<JRootPane, RootPaneInfo> infos;

    @SuppressWarnings("deprecation")
	public SubxRepaintManager() {
        infos = new WeakHashMap<>();

        // Reset the superclass's private buffer strategy field to "not specified".
		try {

			Field field = AccessController.doPrivileged(Priv.getDeclaredField( getClass().getSuperclass(),"bufferStrategyType"));
			AccessController.doPrivileged(Priv.setAccessible( field));
			field.set(this, (short)0);
		} catch (Exception e) {
			// If the field cannot be found or set, construction fails, and so does
			// installRepaintManager.
			throw new RuntimeException(e);
		}
    }

    public static JRootPane getTopmostRootPane(Component aComponent) {
        Component ancestor = aComponent;

        while (ancestor != null) {
            // Internal frames are skipped, so they share the root pane of the window that holds
            // them; returns null outside any RootPaneContainer.
            if (ancestor instanceof RootPaneContainer && !(ancestor instanceof JInternalFrame))
                break;

            ancestor = ancestor.getParent();
        }

        if (ancestor != null)
            return ((RootPaneContainer)ancestor).getRootPane();

        return null;
    }

    private RootPaneInfo getRootPaneInfo(Component c) {
        JRootPane       root = getTopmostRootPane(c);
        RootPaneInfo    info = infos.get(root);

        if (info == null) {
            info = new RootPaneInfo();
            infos.put(root, info);
        }

        return info;
    }

    @Override
    public void addInvalidComponent(JComponent invalidComponent) {
        boolean callSuper = true;

        // Only the decision is made under the lock; the superclass call happens outside it.
        synchronized (this) {
            callSuper = !getRootPaneInfo(invalidComponent).addInvalidComponent(invalidComponent);
        }

        if (callSuper)
            _addInvalidComponent(invalidComponent);
    }

    private void _addInvalidComponent(JComponent invalidComponent) {
        super.addInvalidComponent(invalidComponent);
    }

    @Override
    public void removeInvalidComponent(JComponent invalidComponent) {
        boolean callSuper = true;

        synchronized (this) {
            callSuper = !getRootPaneInfo(invalidComponent).removeInvalidComponent(invalidComponent);
        }

        if (callSuper)
            super.removeInvalidComponent(invalidComponent);
    }

    @Override
    public void addDirtyRegion(JComponent component, int x, int y, int w, int h) {
        Rectangle transformed = new Rectangle(x, y, w, h);
        Container parent;

        // For each ITransformedComponent ancestor, the rectangle is shifted by the x/y of every
        // component below it and then mapped by getParentBounds. Example: (5,5,10,10) in a child
        // at (20,30) gives (25,35,10,10). The walk then continues from that ancestor's parent.
        for (parent = component; parent != null; parent = parent.getParent()) {
            if (parent instanceof ITransformedComponent) {
                Container current;

                for (current = component; current != parent; current = current.getParent()) {
                    transformed.x += current.getX();
                    transformed.y += current.getY();
                }

                transformed = ((ITransformedComponent)parent).getParentBounds(transformed);
                // This becomes null when the transformed component has no parent.
                component = (JComponent)parent.getParent();
            }
        }

        boolean callSuper = true;

        synchronized (this) {
            callSuper = !getRootPaneInfo(component).addDirtyRegion(component, transformed.x, transformed.y, transformed.width, transformed.height);
        }

        if (callSuper)
            _addDirtyRegion(component, transformed.x, transformed.y, transformed.width, transformed.height);
    }

    private void _addDirtyRegion(JComponent component, int x, int y, int w, int h) {
        // A transformed component not yet in a parent leaves no component to repaint; the JDK's
        // own method looks up a null component's repaint manager and fails on it.
        if (component != null)
            super.addDirtyRegion(component, x, y, w, h);
    }

    public void addDirtyRegion(Applet applet, int x, int y, int w, int h) {
        super.addDirtyRegion(applet, x, y, w, h);
    }

    public void addDirtyRegion(Window window, int x, int y, int w, int h) {
        if (window instanceof RootPaneContainer) {
            JRootPane       root = ((RootPaneContainer)window).getRootPane();
            RootPaneInfo    rpi;

            synchronized (this) {
                rpi = getRootPaneInfo(root);
            }

            // The point is converted outside the lock: it takes the toolkit's lock, whose holder
            // may be waiting on this one.
            if (rpi.suppressUpdates > 0) {
                Point p = new Point(x, y);
                p = SubxSwingUtilities.convertPoint(window, p, root);

                synchronized (this) {
                    // Suppression is checked again because it may have ended while the point was
                    // being converted.
                    if (rpi.suppressUpdates > 0) {
                        // The region is queued on the root pane, in root pane coordinates.
                        rpi.addDirtyRegion(root, p.x, p.y, w, h);
                        return;
                    }
                }
            }
        }

        super.addDirtyRegion(window, x, y, w, h);
    }

    public void markCompletelyClean(JComponent component) {
        boolean callSuper;

        synchronized (this) {
            callSuper = !getRootPaneInfo(component).markCompletelyClean(component);
        }

        if (callSuper)
            super.markCompletelyClean(component);
    }

    public static void blockDirtyRectsForRootPaneContaining(JComponent component) {
        SubxRepaintManager manager = getSubxRepaintManager();

        // Does nothing when this manager is not the current one.
        if (manager != null)
            manager.blockDirtyRects(component);
    }

    public static void unblockDirtyRectsForRootPaneContaining(JComponent component) {
        SubxRepaintManager manager = getSubxRepaintManager();

        if (manager != null)
            manager.unblockDirtyRects(component);
    }

    public void blockDirtyRects(JComponent component) {
        synchronized (this) {
            getRootPaneInfo(component).blockDirtyRects();
        }
    }

    public void unblockDirtyRects(JComponent component) {
        synchronized (this) {
            getRootPaneInfo(component).unblockDirtyRects();
        }
    }

    public void beginSuppressUpdates(JComponent component) {
        boolean first;

        synchronized (this) {
            first = getRootPaneInfo(component).suppressUpdates();
        }

        // On the outermost begin, pending regions are painted at once so that earlier changes
        // appear before the hold starts; this happens outside the lock.
        if (first) {
            paintDirtyRegions();
        }
    }

    public void endSuppressUpdates(JComponent component) {
        RootPaneInfo queued = new RootPaneInfo();

        synchronized (this) {
            RootPaneInfo info = getRootPaneInfo(component);

            // A nested end returns here; only the outermost one flushes.
            if (!info.unsuppressUpdates())
                return;

            Map<JComponent, List<Rectangle>> rects = info.dirtyRects;
            // Swapping in empty collections under the lock means requests that arrive during the
            // flush queue afresh rather than changing the collections being replayed.
            info.dirtyRects = queued.dirtyRects;
            queued.dirtyRects = rects;
            Set<JComponent> invalid = info.invalidComponents;
            info.invalidComponents = queued.invalidComponents;
            queued.invalidComponents = invalid;
        }

        queued.flush(this);
    }

    public static SubxRepaintManager getSubxRepaintManager() {
        RepaintManager manager = RepaintManager.currentManager(null);

        // Returns null unless the property allows it and the current manager is of this type.
        if (usingSubxRepaint() && manager instanceof SubxRepaintManager)
            return (SubxRepaintManager)RepaintManager.currentManager(null);
        else
            return null;
    }

    private static final int cTryCount = SystemPropertyUtilities.getSystemProperty("com.dornelix.general.ui.RepaintManager.TryCount", 3);

    /**
     * Consecutive failed paints; reset by any success.
     */
    private volatile int trys = 0;

    public void paintDirtyRegions() {
        try {
            super.paintDirtyRegions();
            trys = 0;
        }
        catch (Throwable t) {
            trys++;

            // With the default count of 3, the first two consecutive failures are reported and
            // swallowed, and the third is rethrown with the counter reset.
            if (trys >= cTryCount) {
                trys = 0;
                throw ExceptionUtilities.asRuntime(t);
            }
            else {
                SoftException.raise("com.dornelix.general.ui.RepaintManager", "Exception during repaint attempt #" + trys, t);
            }
        }
    }
}
