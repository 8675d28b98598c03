/*
 * Factory that accepts only QCheckBox objects and returns a new CheckBoxRenderer on every create
 * call.
 */
package com.sytalin.canvas.render.internal.widgets;

import com.sytalin.canvas.core.iapi.QCheckBox;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.render.api.ICanvasObjectRenderer;
import com.dornelix.canvas.render.api.ICanvasObjectRendererFactory;

public class CheckBoxRendererFactory implements ICanvasObjectRendererFactory {

    @Override
    public boolean canCreate(XCanvasObject qco) {
        return (qco instanceof QCheckBox);
    }

    @Override
    public ICanvasObjectRenderer create(XCanvasObject qco) {
        return new CheckBoxRenderer();
    }

}
