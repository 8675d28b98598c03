package com.dornelix.canvas.ui.iapi;

import com.dornelix.canvas.core.iapi.AbstractComponentLinePoint;
import com.dornelix.canvas.core.iapi.IComponentModelCanvasObject;
import com.dornelix.canvas.ui.api.ITool;
import com.dornelix.canvas.ui.api.XCanvasComponent;
import com.dornelix.canvas.ui.iapi.tools.ObjectInteractionTool;
import com.dornelix.canvas.ui.internal.CanvasComponent;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.geom.SubxAffineTransform;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.iapi.geom.GeometryUtilities;
import com.dornelix.general.ui.iapi.swing.SubxMouseEvent;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility base class for a CanvasObjectUI implementation delegate to extend to permit 
 * it to have component definition and model to display its rendered contents.
 */
public abstract class ComponentRenderUI extends CanvasObjectUI {
    protected Cursor cursor = null;
    
    protected ComponentRenderUI() {
        super();
    }
      
    /**
     * One delegate per end point, created on first wiring and dropped on unwiring.
     */
    protected Map<AbstractComponentLinePoint, IComponentLinePointUI> linePointMap = new HashMap<>();
    
    /**
     * Reuses an existing delegate but calls wire on every call; throws if no factory is registered
     * for the end point's type.
     */
    protected void wireEndPoint(AbstractComponentLinePoint endPoint) {
        IComponentLinePointUI delegate = linePointMap.get(endPoint);
        if (delegate == null) {
            String type = endPoint.getType();
            @SuppressWarnings("rawtypes")
            IFactory<? extends IComponentLinePointUI> factory = LinePointDelegateFactoryRegistry.instance().getFactory(type);
            if (factory == null) {
                throw new RuntimeException("Could not find factory for " + type);
            }
            delegate = factory.create();
            linePointMap.put(endPoint, delegate);
        }
        delegate.wire(this, endPoint);
    }
    
    protected void unwireEndPoint(AbstractComponentLinePoint endPoint) {
        // An end point that was never wired is ignored.
        IComponentLinePointUI delegate = linePointMap.remove(endPoint);
        if (delegate != null) {
            delegate.unwire();
        }
    }
    
    protected IComponentLinePointUI getLinePointUI(AbstractComponentLinePoint endPoint) {
        return linePointMap.get(endPoint);
    }

    /**
     * Override to return IComponentModelCanvasObject.
     */
    @Override
    public IComponentModelCanvasObject getModel() {
        // Throws ClassCastException if the model is not an IComponentModelCanvasObject.
        return (IComponentModelCanvasObject) super.getModel();
    }
        
    public void repaint() {
        // Does nothing while this UI is not attached to a canvas.
        if (getCanvasUI() != null) {
            getCanvasUI().repaint(getCanvasRepaintBounds());
        }
    }
    
    /**
     * Get canvas bounds needed for repainting this UI.
     * @return bounds      
     */
    @Override
    public SubxRectangle getCanvasRepaintBounds() {
        SubxRectangle rect = super.getCanvasRepaintBounds();
        if (getCanvasUI() != null && ((XInternalCanvasObjectUI)getCanvasUI()).getCanvasComponent().getInteractionMode() ==
            XCanvasComponent.InteractionMode.ObjectInteraction) {
            // In object interaction mode the area is grown by 3 in x and y.
            rect.grow(3, 3);  
        }
        return rect;
    }
   
    /**
     * Create a tool to use for interacting with the object associated with 
     * this delegate. Subclasses should override if they have a special 
     * interaction tool that they want to use instead of the default 
     * ObjectInteractionTool implementation.
     * @return tool
     */
    protected ITool createInteractionTool() {
        return new ObjectInteractionTool(this);
    }
    
    /**
     * Set the Interaction Cursor to be displayed by this object delegate.
     * 
     * @param cursor Cursor to set
     */
    protected void setInteractionCursor(Cursor cursor) {
        this.cursor = cursor;
    }
    
    /**
     * Return as the interaction Cursor the Cursor specified on this object 
     * delegate.
     */
    @Override
    public Cursor getInteractionCursor(SubxPoint location) {
        // The location is ignored; this stays null until setInteractionCursor is called.
        return cursor;
    }
    
    /**
     * Obtain our transform to the glass pane. Takes into 
     * account the dimensions of the canvas, scroll position, and our location
     * and dimension on the canvas. 
     * @return  AffineTransform that will convert our coordinate space to 
     *  screen coordinates on the glass pane.
     */
    private SubxAffineTransform getToGlassPaneTransform() {
        // The canvas component's transform is cloned so that concatenate does not alter it.
        // Concatenating applies the to-canvas step first: object to canvas, then canvas to glass
        // pane. The cast requires the concrete CanvasComponent.
        SubxAffineTransform at = ((CanvasComponent)
                ((XInternalCanvasObjectUI)getCanvasUI()).getCanvasComponent()).getToGlassPaneTransform().clone();
        at.concatenate(getModel().getToCanvasTransform());
        return at;
    }
       
    /**
     * Convert a rectangle in our coordinate space to the glass pane.
     */
    protected Rectangle getGlassPaneBounds(Rectangle area) {
        if (model != null && getCanvasUI() != null) {
            return GeometryUtilities.transformRectangle(getToGlassPaneTransform(), area).getBounds();
        }
        else {
            // Without a model or canvas the same rectangle comes back untransformed, still in
            // object coordinates.
            return area;
        }
    }

    
    /**
     * Process a left mouse double-click event without the double-click semantics enabled
     * @param e mouse event the user clicked on the object
     * @return  true if double-click should be processed
     */
    @Override
    public boolean processLayoutDoubleClick(SubxMouseEvent e) {
        // Unlike repaint, this assumes the UI is attached to a canvas; the tool changes only when
        // the canvas allows interaction with this model.
        if (getCanvasUI().getCanvas().canInteract(getModel())) {        
            ((XInternalCanvasObjectUI)getCanvasUI()).getCanvasComponent().setCurrentTool(createInteractionTool(), false);
            return true;
        }
        return false;
    }
    
}
