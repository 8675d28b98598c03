package com.dornelix.general.ui.iapi.dnd2;

import com.dornelix.general.ui.api.dnd.DropAction;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.Transferable;

/**
 * The <code>IDropTarget</code> interface specifies an object 
 * which can act as a drop target for the <code>DropTargetAdapter</code>
 * class.  The methods defined here are modeled after the <code>DropTargetListener</code>
 * interface, but make different assumptions.
 */
public interface IDropTarget {
    
    /**
     * Invoked while drag operations enter this drop target component.
     * This call is used to initiate communication with various drop
     * handlers and to allow them to inspect the drag and drop context to 
     * accept or reject parts of the data.  This method should return
     * <code>DropAction.None</code> if this drop target doesn't support the
     * data flavors or other drag meta-information such as the source actions
     * or platform information.
     * This should also update the current destination drop context object.  
     */
    public DropAction dragEnter(Transferable current, Component currentComponent,
            Point currentLocation, DropAction currentAction);
    
    /**
     * Invoked while a drag operation is still executing over this
     * drop target.  This method should return the accepted action if the drag
     * is acceptable for this particular target, and <code>DropAction.None</code>
     * if it is not.
     */
    public DropAction dragOver(Transferable current, Component currentComponent,
            Point currentLocation, DropAction currentAction);
    
    /**
     * Invoked when the drag operation has changed such as the drag
     * mode or the source which initiated the drag.  The destination
     * can choose whether or not to accept the drag based on the
     * source that initiated the drag.
     */
    public boolean dropActionChanged(Transferable current, Component currentComponent,
            Point currentLocation, DropAction currentAction);
    
    /**
     * Invoked when the drop operation is aborted.
     */
    public void dragExit(Component currentComponent);
    
    /**
     * Used to accept a drop into the drop target which is the designated
     * component for the destination drop context.
     */
    public boolean drop(Transferable transferable, Component droppedComponent,
            Point droppedLocation, DropAction dropAction);

}
