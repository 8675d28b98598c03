/*
 * Supplies canvas handles for objects adapted to IHasBindingSource.Single. Each call returns a
 * one-element list holding a new BindingHandle for the object, ignores the rectangle, and sets no
 * delegate.
 */
package com.sytalin.canvas.core.iapi;

import com.dornelix.canvas.core.api.IHandle;
import com.dornelix.canvas.core.api.IHandleProvider;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.general.core.api.geom.SubxRectangle;

import java.util.Collections;
import java.util.List;

public class BindingHandleProvider implements IHandleProvider<IHasBindingSource.Single>
{
    @Override
    public List<? extends IHandle> getHandlesFor(XCanvasObject xco,
                    IHasBindingSource.Single adaptable, SubxRectangle rectangle)
    {
        return Collections.singletonList(new BindingHandle(xco, adaptable));
    }

}
