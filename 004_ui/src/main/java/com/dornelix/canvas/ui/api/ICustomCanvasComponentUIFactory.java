/*
 * Factory for custom component views that can report whether it serves a given custom canvas
 * component model.
 */
package com.dornelix.canvas.ui.api;

import com.dornelix.canvas.core.api.ICustomCanvasComponent;
import com.dornelix.general.core.api.factory.IFactory;

public interface ICustomCanvasComponentUIFactory<T extends ICustomCanvasComponentUI> extends IFactory<T>
{
    boolean isFactoryForView(ICustomCanvasComponent ccc);
}
