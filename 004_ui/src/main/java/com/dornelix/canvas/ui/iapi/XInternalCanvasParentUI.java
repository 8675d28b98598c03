/*
 * Extends the object-view contract for containers by narrowing the model to an internal parent,
 * finding the member view at a point, and reporting whether objects can be added.
 */
package com.dornelix.canvas.ui.iapi;

import com.dornelix.canvas.core.iapi.XInternalCanvasParent;
import com.dornelix.canvas.ui.api.XCanvasParentUI;
import com.dornelix.general.core.api.geom.SubxPoint;

public interface XInternalCanvasParentUI extends XCanvasParentUI, XInternalCanvasObjectUI {

    XInternalCanvasParent getModel();

    XInternalCanvasObjectUI findMember(SubxPoint point);

    boolean canAddObject();
}
