/*
 * Contract for the view of one canvas object, linking it to its model, its parent view and the
 * canvas.
 */
package com.dornelix.canvas.ui.api;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.general.core.api.geom.SubxPoint;

/** represents the view of a XCanvasObject. */
public interface XCanvasObjectUI extends IAdaptable
{
    public XCanvasUI getCanvasUI();
    public XCanvasComponent getCanvasComponent();
    public XCanvasObject getModel();
    public XCanvasParentUI getParent();
    /**
     * AbstractCanvasParentUI calls this with a point already mapped into the object's own
     * coordinates through its from-parent transform.
     */
    public boolean contains(SubxPoint point);
}
