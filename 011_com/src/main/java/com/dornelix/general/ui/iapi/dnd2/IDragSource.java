package com.dornelix.general.ui.iapi.dnd2;

import java.awt.event.InputEvent;

import javax.swing.JComponent;

/**
 * An <code>IDragSource</code> interface is implemented by any UI element
 * which wants to participate in DnD operations. This interface is used as
 * follows:
 * <ul>
 * <li>The <code>DragGestureListener</code> which wraps the drag source calls
 * both the <code>getDragSourceComponent</code>, <code>shouldInitiateDrag(InputEvent)</code>
 * method on this interface.</li>
 * <li>These methods are called only when the drag gesture listener recognizes
 * event indicating that a drag may be starting.</li>
 * <li>After the methods above have been called and the drag gesture listener
 * still thinks that a drag may start, then it calls the 
 * <code>createTransferHandler</code> method. If this method returns non-null, 
 * then the drag gesture listener starts a drag operation with these objects.</li>
 * <li>For more information relating these exact events to the AWT drag and drop 
 * events see the event descriptions in the 
 * <code>com.dornelix.general.ui.api.dnd</code> package.</li>
 * </ul> 
 */
public interface IDragSource {

    /**
     * Return a drag source component to initiate a drag gesture.
     */
    public JComponent getDragSourceComponent();

    /**
     * Creates a new transfer handler.
     */
    SubxTransferHandler createTransferHandler();

    /**
     * Return true if the event received indicates a likely drag is about to start
     * and the object should initiate a drag gesture.
     */
    boolean shouldInitiateDrag(InputEvent sourceEvent);
        
}
