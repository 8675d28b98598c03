/*
 * Turns AWT drop-target callbacks into calls on an IDropTarget and turns the results back into
 * accept or reject answers on the AWT event. Each callback converts the event's int drop action to
 * a DropAction with DropAction.getOperation, passes the transferable, component and location to
 * the target, and maps a DropAction.None result to rejection. drop repeats the dragOver step
 * before dropping, so a drop can succeed even when no dragOver reached the target first.
 */
package com.dornelix.general.ui.iapi.dnd2;

import com.dornelix.general.ui.api.dnd.DropAction;

import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

/**
 * A <code>DropTargetAdapter</code> performs all headaches associated with 
 * acting as a drag receiver and sends calls an
 * <code>IDropTarget</code> interface as needed.
 * 
 */
public class DropTargetAdapter
implements DropTargetListener {
    
    /**
     * Target which will be notified of drag events.
     */
    private IDropTarget target;

    /**
     * Creates a new drop target adapter.
     */
    public DropTargetAdapter(IDropTarget target) {
        // Every listener method calls into target without a check, so it must be non-null before
        // any drag event arrives.
        this.target = target;
    }
    
    public void dragEnter(DropTargetDragEvent dtde) {
        DropAction action = DropAction.getOperation(dtde.getDropAction());
        action = target.dragEnter(dtde.getTransferable(), 
                dtde.getDropTargetContext().getComponent(),
                dtde.getLocation(),
                action);
        // None is the target's only way to refuse; any other action is accepted with its AWT int
        // value from getAction().
        if (action == DropAction.None) {
            dtde.rejectDrag();
        } else {
            dtde.acceptDrag(action.getAction());
        }   
    }

    /**
     * Only the component is passed, since an exit carries no transferable or location.
     */
    public void dragExit(DropTargetEvent dte) {
        target.dragExit(dte.getDropTargetContext().getComponent());
    }

    public void dragOver(DropTargetDragEvent dtde) {
        DropAction action = DropAction.getOperation(dtde.getDropAction());
        action =  target.dragOver(dtde.getTransferable(), 
                dtde.getDropTargetContext().getComponent(),
                dtde.getLocation(),
                action);
        if (action == DropAction.None) {
            dtde.rejectDrag();
        } else {
            dtde.acceptDrag(action.getAction());
        }            
    }

    public void drop(DropTargetDropEvent dtde) {
        
        // If no data flavors are available, we skip this dnd transfer
        // completely.
        DropAction action = DropAction.getOperation(dtde.getDropAction());
        boolean result = false;
        
        // The flavor check uses the event's current flavors, not the target, so an empty transfer
        // ends here without calling the target at all.
        if (dtde.getCurrentDataFlavors().length > 0) {
            // perform another dragOver, since we might not have gotten one
            action = target.dragOver(dtde.getTransferable(), 
                    dtde.getDropTargetContext().getComponent(),
                    dtde.getLocation(),
                    action);
            if (action != DropAction.None) {
                // AWT requires acceptDrop before the transferable's data is read, so it comes
                // before target.drop; the target's boolean then becomes the dropComplete status.
                dtde.acceptDrop(action.getAction());
                result = target.drop(dtde.getTransferable(), 
                        dtde.getDropTargetContext().getComponent(),
                        dtde.getLocation(),
                        action);
                dtde.dropComplete(result);
            } else {
                // dropComplete is still called on every refusal path so AWT can finish the drop
                // operation.
                dtde.dropComplete(false);
            }
        } else {
            dtde.dropComplete(false);
        }        
    }   

    public void dropActionChanged(DropTargetDragEvent dtde) {
        DropAction action = DropAction.getOperation(dtde.getDropAction());
        // The target answers only yes or no here, so no adjusted action can come back from it.
        boolean result = target.dropActionChanged(dtde.getTransferable(),
            dtde.getDropTargetContext().getComponent(), 
            dtde.getLocation(),
            action);

        // accept with the event's own drop action
        if (!result) dtde.rejectDrag();
        else dtde.acceptDrag(dtde.getDropAction());
    }
    
    @Override
    public int hashCode() {
        // With a null target the result is 31 * 1 + 0 = 31; otherwise it is 31 plus the target's
        // hash code.
        final int PRIME = 31;
        int result = 1;
        result = PRIME * result + ((target == null) ? 0 : target.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        final DropTargetAdapter other = (DropTargetAdapter) obj;
        // Two adapters are equal exactly when their targets are equal or both null, which matches
        // hashCode.
        if (target == null) {
            if (other.target != null) return false;
        } else if (!target.equals(other.target)) return false;
        return true;
    }
    
}
