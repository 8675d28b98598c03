package com.dornelix.general.ui.iapi.dnd2;

import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.api.dnd.DropAction;
import com.dornelix.general.ui.api.dnd.IDropTargetHandler;
import com.dornelix.general.ui.api.dnd.XDropContext;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.List;

/**
 * A <code>DelegatingDropTarget</code> implements the
 * <code>IDropTarget</code> interface and sends the various
 * events to <code>IDropTargetHandler</code> objects which
 * perform the actual functionality.
 */
public class DelegatingDropTarget<T> implements IDropTarget {
    /**
     * Handlers are tried in the order they were added. At most one of them is the active target:
     * it is chosen in dragEnter and kept until dragExit, drop or its removal.
     */
    List<IDropTargetHandler<? super T>> delegates;
    private IDropTargetHandler<? super T> target;
    private DataFlavor primaryDataFlavor;

    /**
     * Create a new drop target listener.
     */
    public DelegatingDropTarget() {
        delegates = CollectionUtilities.createArrayList();
    }
    
    /**
     * Create a new drop target listener. A primary data flavor may be passed in which will
     * be passed to handlers which return that flavor in getPreferredDataFlavor.
     * 
     * @param preferredDataFlavor
     */
    public DelegatingDropTarget(DataFlavor preferredDataFlavor) {
        this();
        this.primaryDataFlavor = preferredDataFlavor;
    }

    /**
     * Initialize a drag.  If <code>target</code> is <code>null</code>,
     * <code>IDropTargetHandler.updateDrag(XDropContext)</code> is invoked on a
     * candidate handler.  If this returns with the return value <code>true</code>,
     * all remaining <code>IDropTarget</code> methods will be delegated to that
     * handler until the <code>dragExit</code> or <code>drop</code> event occurs. 
     * <p>
     * First looks for a handler which returns the <code>primaryDataFlavor</code> 
     * in <code>getPreferredDataFlavor</code>.
     * If one is found that accepts the drag event then it is used. 
     * <p>
     * If it does not find one, then it goes through the list and looks for one 
     * that it can handle the flavors and accepts the drag event. 
     * Once it finds one it marks it and sends the event to it.
     */
    public DropAction dragEnter(Transferable t, Component c, Point p,
            DropAction op) {
        // A handler is only chosen when none is active. If one already is, dragEnter leaves it in
        // place and reports None.
        if (target == null) {
            // if there is a primary data flavor specified and the drop on the transferable
            if (primaryDataFlavor != null && t.isDataFlavorSupported(primaryDataFlavor)) {
                // then find a drop target that wants to specifically handle that.
                for (IDropTargetHandler<? super T> dt : delegates) {
                    // equals is called on the primary flavor, so a handler whose preferred flavor
                    // is null is skipped in this pass.
                    if (primaryDataFlavor.equals(dt.getPreferredDataFlavor())) {
                        target = dt;
                        DropContext destInfo = new DropContext(t, op, c, p, XDropContext.DragEventType.DragEnter);
                        // The handler may change the action through setDropAction on the context,
                        // and that value, not op, is what is returned.
                        if ( target.updateDrag(destInfo) ) {
                            return destInfo.getDropAction();
                        } 
                        // Cleared so a rejecting preferred handler is not left active. It can
                        // still be tried again in the general pass below.
                        target = null;
                     }
                }
            }
            // The transferable's flavor order outranks the handler order. A handler that supports
            // several offered flavors may get updateDrag once per flavor: with flavors A and B
            // both supported by H, H is asked twice if it rejects the first.
            for (DataFlavor flavor : t.getTransferDataFlavors()) {
                for (IDropTargetHandler<? super T> dt : delegates) {
                    if (dt.supportsFlavor(flavor)) {
                        target = dt;
                        DropContext destInfo = new DropContext(t, op, c, p, XDropContext.DragEventType.DragEnter);
                        if (target.updateDrag(destInfo)) {
                            return destInfo.getDropAction();
                        }
                    }
                }
            }
        }
        return DropAction.None;
    }

    /**
     * Cleanup the drag.  If <code>target</code> is not <code>null</code>,
     * the dragExit method is invoked on it.
     */
    public void dragExit(Component c) {
        if (target != null) {
            // An exit carries no transferable or location. Handlers must not call getLocation on
            // this context, since new Point(null) throws.
            DropContext destInfo = new DropContext(null, DropAction.None, c, null, XDropContext.DragEventType.DragExit);
            target.dragExit(destInfo);
        }
        // Cleared unconditionally so the next dragEnter selects afresh.
        target = null;
    }

    /**
     * Update the drag notification. If <code>target</code> is not
     * <code>null</code> <code>IDropTargetHandler.updateDrag(XDropContext)</code>
     * is invoked on it.
     * Typically this is called when:
     * <ul>
     * <li>The drag moves.</li>
     * <li>The modifiers change (shift, control, etc).</li>
     * </ul>
     */
    public DropAction dragOver(Transferable t, Component c, Point p, DropAction op) {
        if (target != null) {
            DropContext destInfo = 
                new DropContext(t, op, c, p, XDropContext.DragEventType.DragOver);
            // A false result reports None for this event but keeps the handler active for later
            // dragOver and drop calls.
            if ( target.updateDrag(destInfo) ) {
                return destInfo.getDropAction();
            }
        }
        return DropAction.None;
    }

    /**
     * Accept the drag.  If <code>target</code> is not <code>null</code>,
     * <code>IDropTargetHandler.acceptDrop(XDropContext)</code> is invoked on it.
     */
    public boolean drop(Transferable t, Component c, Point p, DropAction op) {
        boolean success = false;
        if (target != null) {
            DropContext destInfo = new DropContext(t, op, c, p, XDropContext.DragEventType.Drop);
            success = target.acceptDrop(destInfo);
            // The target is released after the drop whether or not it accepted.
            target = null;
        }
        return success;
    }

    /**
     * Invoked when the drag operation has changed.
     */
    public boolean dropActionChanged(Transferable t, Component c, Point p, DropAction op) {
        if (target != null) {
            DropContext destInfo = new DropContext(t, op, c, p, XDropContext.DragEventType.DropActionChange);
            return target.updateDrag(destInfo);
        }
        return false;
    }
    
    /**
     * Adds the passed in <code>IDropTargetHandler</code> to the list
     * of delegate targets.
     */
    public void addDropTargetHandler(IDropTargetHandler<? super T> handler) {
        delegates.add(handler);
    }
    
    /**
     * Removed the passed in <code>IDropTargetHandler</code> from the list of
     * delegate targets.
     */
    public void removeDropTargetHandler(IDropTargetHandler<? super T> handler) {
        // Compared by identity, so only the exact active instance is released.
        if (target == handler) target = null;
        delegates.remove(handler);
    }

    private class DropContext implements XDropContext {
        Transferable transferable;
        DropAction action;
        Point location;
        Component component;
        DragEventType event;
        
        DropContext(Transferable t,
                DropAction op,
                Component c,
                Point dropLocation,
                DragEventType e) {
            this.transferable = t;
            this.action = op;
            this.component = c;
            this.location = dropLocation;
            this.event = e;
        }

        public Component getComponent()  {
            return component;
        }
        public DragEventType getDragEvent() {
            return event;
        }
        public DropAction getDropAction() {
            return action;
        }
        public Point getLocation() {
            // Returns a copy so a handler cannot move the stored location.
            return new Point(location);
        }
        public Transferable getTransferable() {
            return transferable;
        }
        public void setDropAction(DropAction action) {
            if (action == null) throw new IllegalArgumentException("Action cannot be null");
            this.action = action;
        }

    }

}
