/*
 * Contract for the top-level view of a canvas, which is also the selection manager and the root
 * parent view. It maps model objects to their views, holds the current XCanvasSelection and the
 * display scale, and repaints either one region or everything.
 */
package com.dornelix.canvas.ui.api;

import com.dornelix.canvas.core.api.XCanvas;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.ui.api.actions.context.IActionContextChild;
import com.dornelix.general.ui.api.selection.ISelectionManager;

/**
 * XCanvasUI provides an interface to the user interface component of an
 * XCanvasParent.
 */
public interface XCanvasUI extends IActionContextChild, ISelectionManager, XCanvasParentUI
{
    public void clearSelection();
    public XCanvasSelection getCanvasSelection();
    public XCanvas getCanvas();
    public void repaint(SubxRectangle r); 
    public void repaint();
    public void setCanvasSelection(XCanvasSelection newSelection);
    public void addObject(XCanvasObject obj);
    public boolean isSelected(XCanvasObject obj);
    public void setScale(double s);
    public double getScale();
    public XCanvasObjectUI getObjectUI(XCanvasObject obj);
    /**
     * AbstractCanvasComponentDropTargetHandler calls this with both flags false right after adding
     * a dropped object.
     */
    public void select(XCanvasObject obj, boolean keepExisting, boolean keepExistingIfSelected);
    public boolean isCurrentContext();
    public SubxRectangle getBoundingBox();
    public boolean canSelect();
}
