/*
 * Marks canvas objects that can also be interacted with, joining XCanvasObject and IInteractable.
 */
package com.dornelix.canvas.core.api;

import com.dornelix.general.core.api.permission.IInteractable;

public interface IInteractionCanvasObject
    extends XCanvasObject, IInteractable
{
}
