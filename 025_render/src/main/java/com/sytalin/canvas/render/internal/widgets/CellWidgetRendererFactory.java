/*
 * Factory that accepts only QCellWidget objects and returns a new CellWidgetRenderer on every
 * create call, without using the object passed in.
 */
package com.sytalin.canvas.render.internal.widgets;

import com.sytalin.canvas.core.iapi.QCellWidget;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.render.api.ICanvasObjectRenderer;
import com.dornelix.canvas.render.api.ICanvasObjectRendererFactory;

public class CellWidgetRendererFactory implements ICanvasObjectRendererFactory
{

    @Override
    public boolean canCreate(XCanvasObject qco) 
    {
        return (qco instanceof QCellWidget);
    }

    @Override
    public ICanvasObjectRenderer create(XCanvasObject qco) 
    {
        return new CellWidgetRenderer();
    }

}
