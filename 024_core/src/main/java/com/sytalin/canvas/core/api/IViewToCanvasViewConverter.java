/*
 * Turns a view into a custom canvas component for createCustomViewCanvasObject.
 */
package com.sytalin.canvas.core.api;

import com.sytalin.core.api.view.IView;
import com.dornelix.canvas.core.api.ICustomCanvasComponent;

public interface IViewToCanvasViewConverter {
    ICustomCanvasComponent convertView(IView inCustomNode);
}
