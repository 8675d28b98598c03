/*
 * Factory that accepts only QRadioButtonGroup objects and returns a new RadioButtonGroupRenderer
 * on every create call, without using the object passed in.
 */
package com.sytalin.canvas.render.internal.widgets;

import com.sytalin.canvas.core.iapi.QRadioButtonGroup;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.render.api.ICanvasObjectRenderer;
import com.dornelix.canvas.render.api.ICanvasObjectRendererFactory;

public class RadioButtonGroupRendererFactory implements ICanvasObjectRendererFactory
{

    @Override
    public boolean canCreate(XCanvasObject qco)
    {
        return (qco instanceof QRadioButtonGroup);
    }

    @Override
    public ICanvasObjectRenderer create(XCanvasObject qco)
    {
       return new RadioButtonGroupRenderer();
    }

}
