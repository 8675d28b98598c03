/*
 * Supplies the toggle-switch renderer: canCreate accepts only QToggleSwitch objects, and create
 * returns a new ToggleSwitchRenderer on each call without using its argument.
 */
package com.sytalin.canvas.render.internal.widgets;

import com.sytalin.canvas.core.iapi.QToggleSwitch;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.render.api.ICanvasObjectRenderer;
import com.dornelix.canvas.render.api.ICanvasObjectRendererFactory;

public class ToggleSwitchRendererFactory implements ICanvasObjectRendererFactory
{
    public boolean canCreate(XCanvasObject object)
    {
        return object instanceof QToggleSwitch;
    }

    public ICanvasObjectRenderer create(XCanvasObject object)
    {
        return new ToggleSwitchRenderer();
    }
}
