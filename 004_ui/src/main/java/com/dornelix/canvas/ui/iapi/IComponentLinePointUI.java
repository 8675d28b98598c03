/*
 * UI delegate for a line end point on a component object: wire attaches it to a parent UI and end
 * point, and unwire detaches it.
 */
package com.dornelix.canvas.ui.iapi;

import com.dornelix.canvas.core.iapi.line.IComponentLinePoint;
import com.dornelix.canvas.core.iapi.line.ILinePointDelegate;
import com.dornelix.canvas.ui.api.XCanvasObjectUI;

public interface IComponentLinePointUI extends ILinePointDelegate
{
    void wire(XCanvasObjectUI parent, IComponentLinePoint endPoint);
    void unwire();
    void update();
}
