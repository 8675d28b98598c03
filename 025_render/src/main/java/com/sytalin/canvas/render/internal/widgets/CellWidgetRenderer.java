/*
 * Renderer whose component and background hooks both draw nothing, so this class adds no body or
 * background for the objects it handles.
 */
package com.sytalin.canvas.render.internal.widgets;

import com.dornelix.canvas.core.api.XComponentModelCanvasObject;
import com.dornelix.canvas.render.iapi.BasicComponentWrapperRenderer;

import java.awt.Graphics2D;

public class CellWidgetRenderer extends BasicComponentWrapperRenderer
{
    public void defaultRenderComponent(Graphics2D graphics, XComponentModelCanvasObject componentObj)
    {
         // Intentionally empty.
    }
    
    protected void paintBackground(Graphics2D g, XComponentModelCanvasObject componentObj)
    {
        // Empty Body Intentional
    }

}
