package com.dornelix.canvas.ui.api;

import com.dornelix.canvas.core.api.XCanvas;
import com.dornelix.canvas.ui.iapi.Messages;
import com.dornelix.canvas.ui.iapi.XInternalCanvasComponent;
import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.operation.IOperation;

import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * <font size=+2 style="font-size:18pt">Canvas Component Overview</font>
 * <p>
 * <i>XCanvasComponent</i> is a swing component (<i>JComponent</i>) that operates
 * as a 'cover' over an <i>XCanvas</i> model object.  By creating an instance of
 * XCanvasComponent and wrapping it around a model, you can render the model to the
 * screen, layout or modify it, or interact with it in the front end as can be specified
 * by the attached XCanvas model.  What capabilities can be used should be implied 
 * by the XCanvas itself.  Should the canvas change, XCanvasComponent will update 
 * accordingly, allowing changes to the canvas to ripple past the model architecture
 * into the front end.
 * <p>
 * XCanvasComponent itself is passive; by default it will do nothing in response to 
 * mouse input.  However, it will handle other details, (see below).  All mouse input
 * is passed along to a member of a stack of ITool objects, which is determined by the
 * mode that the component is in.  For instance, when in Layout mode (as opposed to
 * Interact mode, bellow), the stack contains <code>ToolsEditor</code> (the default), and
 * <code>CreateGenericCanvasComponentTool</code> (created as a result of dragging something 
 * from the palette and dropping it on the canvas).  When the user is done dragging the
 * component onto the canvas, the CreateGenericCanvasComponentTool will be removed 
 * from the stack through a call to <code>doneWithTool</code>, and the ToolsEditor
 * editor will be activated via <code>ITool.activate()</code>.
 * <p>
 * Other than routing mouse calls to the appropriate tool, <i>XCanvasComponent</i> does
 * translates right clicks into Right Click operations, and handles clipboard operations,
 * including copy (and associated cut), and paste operations.
 * <p>
 */
public interface XCanvasComponent extends IAdaptable
{
    /**
     * Fields in an interface are implicitly static and final, so every user shares this one
     * factory reference. It is fixed once this interface is initialized.
     */
    public static IFactory<? extends XCanvasComponent> cFactory = XInternalCanvasComponent.cFactory;
    
    /**
     * InteractionMode states how to use the canvas:
     * <i>CanvasLayout</i> will not allow any interactions and is only to change the 
     * canvas layout.
     * <i>ObjectInteraction</i> allows you to modify existing objects (ie resize 
     * handles, hyperlink links, etc.
     */
    public enum InteractionMode 
    {
        /**
         * Each label is looked up in the message bundle once, when the enum is first initialized.
         * A locale change after that does not relabel the constants.
         */
        CanvasLayout (Messages.getString("XCanvasComponent_InteractionModeLayout")), //$NON-NLS-1$
        ObjectInteraction (Messages.getString("XCanvasComponent_InteractionModeInteraction")); //$NON-NLS-1$
        
        /**
         * The constructor is the only place that assigns label.
         */
        private InteractionMode(String s)
        {
            label = s;
        }
        /**
         * toString returns the localized label instead of the constant name, so these values can
         * be shown directly in UI lists.
         */
        @Override
        public String toString() { return label; }
        /**
         * This field is private and only written during construction, so each constant's label is
         * fixed after enum setup.
         */
        private String label;
    }
    
    /**
     * Returns the UI component that we're controlling.
     * @return
     */
    public JComponent getComponent();
    
    /**
     * Retrieves the model that we're rendering and interacting
     * with so long as we're added to a browser.
     * @return
     */
    public XCanvas getCanvas();
    
    /**
     * Repaints the contents of the User interface, which will
     * also force a redraw of the canvas as well where needed.
     */
    public void repaint(Rectangle re);  
    
    /**
     * Gets the type of interaction that we're performing with the canvas, be it
     * layout or actual interaction with objects in the canvas, at which point 
     * mouse events will be processed by the objects in the canvas.
     * @return
     */
    public InteractionMode getInteractionMode();
    
    /**
     * Gets the current tool being processed by the component.
     * @return
     */
    public ITool getCurrentTool();
    
    /**
     * Establishes a conventional UI interaction tool on top the default tool stack.
     * Clients are responsible for establishing any cursors and so forth, and 
     * indicating when the tool is no longer needed (see doneWithTool()).
     */
    public void setCurrentTool(ITool newTool, boolean becomeDefaultIfPutative);
    
    /**
     * Indicates that the tool is done, and that if it was a 'putative' default
     * then it should be promoted to a permanent default (as opposed to simply 
     * being undone whenever the tool determination process is rerun). This code 
     * will pair up the specified tool with one on the stack of the same type and 
     * remove that from the current tool position.
     * @param actual
     */
    public void doneWithTool(ITool actual);
    
    /**
     * Registers an IDragLayerPainter object with us; that object will receive calls
     * from us when it needs repainting.  Only used for things like connectors that
     * need to be dragged, and take more than a simple repaint to render.
     * @param painter
     */
    public void registerPainter(IDragLayerPainter painter);
    
    /**
     * Unregisters an IDragLayerPainter object from us; the object will receive no 
     * further calls from us for repainting.
     * @param painter
     */
    public void unregisterPainter(IDragLayerPainter painter);
       
    /**
     * Returns the top level Canvas UI parent class that we represent.
     * @return
     */
    public XCanvasUI getCanvasUI();
    
    /**
     * Performs the specified operation using the passed string as the undo name.
     * @param editName
     * @param op
     */
    public void performOperation(String editName, IOperation<Void> op);
    
    /**
     * Sets the editing mode.
     * @param mode
     */
    public void setInteractionMode(InteractionMode mode);

    /**
     * Returns the rectangle reflecting the bounds of the actual visible portion of
     * the canvas.  All coordinates are with respect to the canvas coordinates 
     * (not UI coordinates).
     * @return
     */
    public SubxRectangle getVisibleBounds();
    
}
