package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.ui.iapi.axis.QHasAxisComponents;
import com.sytalin.ui.iapi.spreadsheet.AbstractCategoryTileComponent;
import com.sytalin.ui.iapi.spreadsheet.AbstractCategoryTileContainer;
import com.sytalin.ui.iapi.spreadsheet.AbstractSpreadsheetCategoryDropTarget;
import com.dornelix.general.ui.api.dnd.DropAction;
import com.dornelix.general.ui.api.dnd.XDropContext;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;

/**
 * AbstractCategoryTilecontainers drop targets
 */
public class SpreadsheetCategoryDropTarget extends AbstractSpreadsheetCategoryDropTarget<QHasAxisComponents> {
    /**
     * A drop is occurring
     * @param context the drop context
     * @return true if the drop has been accepted by the target
     */
    public boolean acceptDrop (XDropContext context) {
        boolean result = false;
        Point location = context.getLocation();
        Component component = context.getComponent();
        // The target is computed fresh from the drop point rather than reusing the one tracked
        // while dragging.
        currentDropTarget = calculateCategoryDrop(getLocalPoint(component, location));
        if (currentDropTarget != null) { result = currentDropTarget.drop(context.getTransferable(), component, location, context.getDropAction()); }
        // Cleared after every drop, accepted or not, so the next drag starts with no target.
        currentDropTarget = null;
        return result;
    }

    /**
     * The position of a drag cursor has changed
     * @param context the drop context
     * @return true if our new position allows a drop to take place
     */
    public boolean updateDrag (XDropContext context) {
        Component component = context.getComponent();
        Point location = context.getLocation();
        AbstractCategoryTileContainer<?> targetCanvas = calculateCategoryDrop(getLocalPoint(component, location));

        // When the pointer moves to a different container, or off all of them, the old one gets
        // dragExit before the switch.
        if (currentDropTarget != targetCanvas) {
            if (currentDropTarget != null) { currentDropTarget.dragExit(component); }
            currentDropTarget = targetCanvas;
            if (currentDropTarget != null && context.getDragEvent() != XDropContext.DragEventType.DragEnter) {
                // if this came in as a non-traditional "DragEnter" event, fire
                // an enter for whatever it is we just became droppable to.
                currentDropTarget.dragEnter(context.getTransferable(), component, location, context.getDropAction());
            }
        }
        DropAction action = DropAction.None;
        if (currentDropTarget != null) {
            // For DragEnter, the container's enter runs only here. For other events, the enter was
            // already fired above when the target changed, and the event itself is then
            // dispatched.
            switch (context.getDragEvent()) {
                case DragEnter:
                    action = currentDropTarget.dragEnter(context.getTransferable(), component, location, context.getDropAction());
                    break;
                case DragOver:
                    action = currentDropTarget.dragOver(context.getTransferable(), component, location, context.getDropAction());
                    break;
                case DropActionChange:
                    // An accepted change is reported by returning the context's own drop action.
                    if (currentDropTarget.dropActionChanged(context.getTransferable(), component, location, context.getDropAction())) { action = context.getDropAction(); }
                    break;
                default:
                    break;
            }
        }

        // False when no container is under the pointer, when it refused, or for an unhandled event
        // type.
        return (action != DropAction.None);
    }

    /**
     * The drag contained by context has exited our context.
     * @param context the drop context
     */
    public void dragExit (XDropContext context) {
        if (currentDropTarget != null) {
            currentDropTarget.dragExit(context.getComponent());
            currentDropTarget = null;
        }
    }

    public DataFlavor getPreferredDataFlavor () {
        return AbstractCategoryTileComponent.cCategoryTileFlavor;
    }

    public boolean supportsFlavor (DataFlavor flavor) {
        return AbstractCategoryTileComponent.cCategoryTileFlavor.match(flavor);
    }
}
