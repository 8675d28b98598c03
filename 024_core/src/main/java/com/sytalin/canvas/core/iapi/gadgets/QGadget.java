package com.sytalin.canvas.core.iapi.gadgets;

import com.sytalin.canvas.core.api.QCanvasWidget;
import com.dornelix.canvas.core.iapi.IComponentModelCanvasObject;
import com.dornelix.general.core.api.property.IHasTextFormat;

/**
 * A component model canvas object that is also a canvas widget
 * with a text format.
 *
 */
public interface QGadget extends
  IComponentModelCanvasObject,
  QCanvasWidget,
  IHasTextFormat.SingleMutable
{
}
