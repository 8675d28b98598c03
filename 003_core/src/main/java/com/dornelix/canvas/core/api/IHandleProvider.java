/*
 * Supplies the handles for one canvas object, given its shape of type T and its bounds.
 */
package com.dornelix.canvas.core.api;

import com.dornelix.general.core.api.geom.SubxRectangle;

import java.util.List;

public interface IHandleProvider<T>
{
    public List<? extends IHandle> getHandlesFor(XCanvasObject aObject, T aShape,SubxRectangle bounds);
}
