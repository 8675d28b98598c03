/*
 * Handles drag-and-drop onto a canvas component by turning a transferable into a new canvas
 * object. updateDrag accepts a drag only when the canvas allows layout and the transferable offers
 * getPreferredDataFlavor(). acceptDrop then reads the data and runs executeDrop inside
 * target.performOperation, using the subclass's drop message as the undo name. Subclasses supply
 * that message and createCanvasObject. addCanvasObject places the result and ties selection to
 * undo and redo. setTarget has to be called first, because updateDrag and acceptDrop both
 * dereference target.
 */
package com.dornelix.canvas.ui.iapi;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.ui.api.XCanvasComponent;
import com.dornelix.general.core.api.change.StubChange;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.ui.api.dnd.DropAction;
import com.dornelix.general.ui.api.dnd.IDropTargetHandler;
import com.dornelix.general.ui.api.dnd.XDropContext;

import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * AbstractCanvasComponentDropTargetHandler 
 * Provides an abstract drop target for the canvas using a transferable object.
 */
public abstract class AbstractCanvasComponentDropTargetHandler implements IDropTargetHandler<XCanvasComponent> 
{
    /**
     * Set by setTarget through a cast, so the component passed there must be an
     * XInternalCanvasComponent.
     */
    protected XInternalCanvasComponent target;

    public boolean acceptDrop(XDropContext dropContext)
    {
        DropAction action = dropContext.getDropAction();
        Transferable transferable = dropContext.getTransferable();
        
        // do not support link action
        if (action != DropAction.Link && isDataFlavorSupported(transferable))
        {
            try 
            {
                // Location and data are read before the operation starts, so a missing payload
                // rejects the drop before the canvas is changed, and the anonymous operation can
                // capture both as finals.
                final Point location = dropContext.getLocation();
                                
                final Object transferData = getTransferData(transferable);
                if (transferData == null)
                    return false;

                target.performOperation(getDropMessage(), new VoidOperation() {

                    public void execute() 
                    {
                        executeDrop(location, transferData);
                    } 
                });
                
                // True once performOperation returns without throwing; a null result from
                // createCanvasObject still reports true with nothing added.
                return true;

            }
            catch (Exception exp) 
            {
                // Any exception here, including UnsupportedFlavorException or IOException from
                // getTransferData, is logged as a warning and the drop is rejected.
                Logger.getLogger(AbstractCanvasComponentDropTargetHandler.class.getName()).log(Level.WARNING, "Drop failed", exp);
            }
        }
        
        return false;
    }

    public void dragExit(XDropContext dropContext) 
    {
    }

    @Override
    public void setTarget(XCanvasComponent target) 
    {
        this.target = (XInternalCanvasComponent) target;
    }

    
    public boolean updateDrag(XDropContext dropContext)
    {
        if (!target.getCanvas().canLayout() || !isDataFlavorSupported(dropContext.getTransferable()))
        {
            return false;
        }
        // Every accepted drag is shown as Copy, whatever action the source proposed.
        dropContext.setDropAction(DropAction.Copy);
        return true;
    }
    
    protected boolean isDataFlavorSupported(Transferable transferable)
    {
        return transferable.isDataFlavorSupported(getPreferredDataFlavor());        
    }
    
    /**
     * Returns the transfer data for the preferred data flavor. Derived classes can
     * override this depending on implementation.
     * @param transferable transfer from the object that we're asking for
     * @return
     * @exception {@link UnsupportedFlavorException} will be thrown if data flavor is not supported
     */
    protected Object getTransferData(Transferable transferable) throws UnsupportedFlavorException, IOException
    {
        return transferable.getTransferData(getPreferredDataFlavor());               
    }
    
    protected abstract String getDropMessage();
    

    /**
     * Runs inside the performOperation started by acceptDrop, so adding and placing the object
     * form one undo step named by getDropMessage.
     */
    protected final void executeDrop(Point dropLocation, Object transferData)
    {
        XCanvasObject model = createCanvasObject(dropLocation, transferData);
        if(model != null)
            addCanvasObject(dropLocation, model);
    }
    
    /**
     * Returning null makes executeDrop add nothing.
     */
    protected abstract XCanvasObject createCanvasObject(Point dropLocation, Object transferData);
    
    protected void addCanvasObject(final Point dropLocation, final XCanvasObject model)
    {
        target.getCanvas().addCanvasObject(model);
        model.setLocation(SubxPoint.convert(dropLocation));
        
        // Keeps selection in step with history: redo selects only the new object, and undo clears
        // the whole selection.
        new StubChange()
        {
            @Override
            public void redo()
            {
                target.getCanvasUI().select(model, false, false);
            }
            
            @Override
            public void undo()
            {
                target.getCanvasUI().clearSelection();
            }
            
        }.post();
    }
}
