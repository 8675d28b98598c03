/*
 * Has no members of its own; it only combines the mutable single slider settings with bounds, text
 * format and number format for a canvas widget.
 */
package com.sytalin.canvas.core.iapi;

import com.sytalin.canvas.core.api.QCanvasWidget;
import com.dornelix.canvas.core.iapi.XInternalCanvasObject;
import com.dornelix.general.core.api.numberformat.IHasNumberFormat;
import com.dornelix.general.core.api.property.IHasBounds;
import com.dornelix.general.core.api.property.IHasTextFormat;

public interface QSlider extends XInternalCanvasObject, QCanvasWidget, QHasSlider.SingleMutable, IHasBounds.Single,
        IHasTextFormat.SingleMutable, IHasNumberFormat.SingleMutable
{
}
