/*
 * Handles drops of canvas objects onto a canvas component. While the drag moves, updateDrag
 * accepts only when the canvas allows layout and the transferable carries canvas objects usable
 * here, and it forces the drop action to copy. On drop, acceptDrop reads the ClipboardCanvas and
 * pastes it at the drop location inside an operation run on the target. setTarget must be called
 * before either method, since both dereference the target.
 */
package com.dornelix.canvas.ui.internal;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.iapi.clipboard.ClipboardCanvas;
import com.dornelix.canvas.ui.iapi.XInternalCanvasComponent;
import com.dornelix.canvas.ui.iapi.XInternalCanvasSelection;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.ui.api.dnd.DropAction;
import com.dornelix.general.ui.api.dnd.IDropTargetHandler;
import com.dornelix.general.ui.api.dnd.XDropContext;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CanvasObjectDropTarget implements IDropTargetHandler<XInternalCanvasComponent> {

    
    /**
     * The component that drops land on; null until setTarget is called.
     */
    XInternalCanvasComponent target;
    
    public CanvasObjectDropTarget() {
        super();
    }

    public boolean acceptDrop(XDropContext dropContext) {
        Transferable t = dropContext.getTransferable();
        if (t.isDataFlavorSupported(CanvasUISelection.cCanvasObjectsFlavor)) {
            try {
                // Any failure here, such as data of another type, an unsupported flavor or an I/O
                // error, falls through to the catch below, so the drop is logged and refused with
                // false.
                final ClipboardCanvas cc = (ClipboardCanvas) t.getTransferData(CanvasUISelection.cCanvasObjectsFlavor);
                // Captured as final so the anonymous operation pastes at the location of this
                // drop.
                final SubxPoint dropPoint = SubxPoint.convert(dropContext.getLocation());
                // The paste runs through the target's performOperation under a localized name
                // rather than being called directly.
                target.performOperation(
                    Messages.getString("CanvasObjectDropTarget_DropUndoName"), //$NON-NLS-1$
                    new VoidOperation() {
                        public void execute() {
                            target.getCanvasUI().pasteCanvasObjects(cc, dropPoint);
                        }
                    });
                return true;
            } catch (Exception e) {            
                Logger.getLogger(CanvasObjectDropTarget.class.getName()).log(Level.WARNING, "Drop of canvas objects failed", e); //$NON-NLS-1$
            }            
        }
        return false;
    }

    public boolean updateDrag(XDropContext dropContext) {
        Transferable t = dropContext.getTransferable();
        // Drags over a canvas that refuses layout changes are rejected before the transferable is
        // read.
        if (target.getCanvas().canLayout() && t.isDataFlavorSupported(CanvasUISelection.cCanvasObjectsFlavor)) {
            if (dropContext.getDropAction() != DropAction.Copy) {
                /*
                 *  Always set the drop action to copy.
                 */
                dropContext.setDropAction(DropAction.Copy);
            }
            try {
                ClipboardCanvas cc = (ClipboardCanvas) t.getTransferData(CanvasUISelection.cCanvasObjectsFlavor);
                // Objects that come from this same canvas are accepted without checking whether
                // any can be copied.
                if (cc.getSource() == target.getCanvas()) {
                    //Source canvas, so we support this
                    return true;
                }
                // For a different source canvas, the drag is accepted only when the clipboard
                // yields at least one object for this canvas; exceptions are swallowed and the
                // drag is rejected.
                List<XCanvasObject> copiedObjects = cc.getObjects(target.getCanvas(), true);
                if (copiedObjects.size() > 0) {
                    return true;
                }
            } catch (Exception e) {            
            }
        }
        return false;
    }

    public void dragExit(XDropContext dropContext) {
        
    }

    public void setTarget(XInternalCanvasComponent target) {
        this.target = target;        
    }

    public boolean supportsFlavor(DataFlavor flavor) {
        // DataFlavor.match compares MIME type and representation class.
        return XInternalCanvasSelection.cCanvasObjectsFlavor.match(flavor);
    }

    public DataFlavor getPreferredDataFlavor() {
        return XInternalCanvasSelection.cCanvasObjectsFlavor;
    }
    

}
