package com.dornelix.canvas.ui.api;

import com.dornelix.canvas.core.api.XCanvasParent;
import com.dornelix.general.core.api.geom.SubxPoint;

/**
 * XCanvasParentUI is the view of a XCanvasParent object.
*/
public interface XCanvasParentUI extends XCanvasObjectUI
{
    public XCanvasParent getModel();
    /**
     * Returns the child view under point, or null when no child is hit.
     */
    public XCanvasObjectUI findMember(SubxPoint point);
}
