package com.dornelix.canvas.ui.api;

import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.general.core.api.geom.SubxPoint;

import java.awt.Cursor;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;

/**
 * Tools receive all mouse, motion and wheel events that the canvas component routes to them. The
 * lifecycle runs pushed, then activate, then deactivate, then popped. A default tool gets activate
 * and deactivate without ever being pushed or popped.
 */
public interface ITool 
    extends MouseListener, MouseMotionListener, MouseWheelListener, IAdaptable
{
    /**
     * Called when tool is pushed into the stack, but has not yet become default.
     */
    public void pushed();
    
    /**
     * Called when tool is activated, whether it is the tool on the stack or
     * a default.
     */
    public void activate();
    
    /**
     * Called when tool is deactivated, whether it was the actual stack tool
     * or it was a default tool.
     */
    public void deactivate();

    /**
     * Called when tool is popped off the stack and is being destroyed.
     */
    public void popped();
    
    /**
     * Returns a mouse cursor specifying what the tool will do when dragging at
     * at the current location.
     * @param point
     * @return
     */
    public Cursor getCursor(SubxPoint point);
    
    /**
     * XCanvasComponent treats stackable tools as true lazily instantiated tools
     * that might be promoted into default tools if putative 'default' tools 
     * need 'stacking' (i.e. later pushing) due to lock data transfer requirements.
     * By specifying last-declared to be non-stackable, the tool is guaranteed to be used
     * as a default (and never stacked), which helps simplify tool code.
     * @return
     */
    public boolean isStackable();
    
    /**
     * Returns the UI parent that this tool is working on.  If null, this tool is not active.
     * @return
     */
    public XCanvasParentUI getParent();
    
    /**
     * A quick dual check for tools as to whether they are still 'wired' or not.
     * @return
     */
    public boolean isWired();

}
