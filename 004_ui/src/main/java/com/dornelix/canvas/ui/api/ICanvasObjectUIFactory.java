/*
 * Factory contract that produces a view of type T for a given canvas model object.
 */
package com.dornelix.canvas.ui.api;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.general.core.api.factory.IFactory;

public interface ICanvasObjectUIFactory<T extends XCanvasObjectUI> extends IFactory<T>
{
    T createUIFor(XCanvasObject co);
}
