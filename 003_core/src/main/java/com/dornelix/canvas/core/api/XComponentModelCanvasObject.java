/*
 * Joins size, background and interaction for canvas objects that host a component model, and
 * reports whether they can be resized.
 */
package com.dornelix.canvas.core.api;

import com.dornelix.general.core.api.property.IHasBackground;

public interface XComponentModelCanvasObject
    extends IHasBackground.SingleMutable, XHasSize, IInteractionCanvasObject
{
    boolean isResizable();
}
