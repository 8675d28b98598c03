/*
 * Factory that accepts only QComboBox objects and returns a new ComboBoxRenderer on every create
 * call.
 */
package com.sytalin.canvas.render.internal.widgets;

import com.sytalin.canvas.core.iapi.QComboBox;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.render.api.ICanvasObjectRenderer;
import com.dornelix.canvas.render.api.ICanvasObjectRendererFactory;

public class ComboBoxRendererFactory implements ICanvasObjectRendererFactory
{

    @Override
    public boolean canCreate(XCanvasObject qco) 
    {
        return (qco instanceof QComboBox);
    }

    @Override
    public ICanvasObjectRenderer create(XCanvasObject qco) 
    {
        return new ComboBoxRenderer();
    }
}
