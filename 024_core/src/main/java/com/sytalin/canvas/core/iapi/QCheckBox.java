/*
 * Check box widget combining toggle state, a text label and a single mutable text format.
 */
package com.sytalin.canvas.core.iapi;

import com.dornelix.canvas.core.iapi.IComponentModelCanvasObject;
import com.dornelix.general.core.api.property.IHasTextFormat;

public interface QCheckBox extends QToggleWidget, IComponentModelCanvasObject, QHasCheckBox, IHasTextFormat.SingleMutable {
    
    /**
     * Redeclared without QHasCheckBox's throws clause, so callers on a single check box need not
     * catch MultipleValueException.
     */
    @Override
    public String getLabel();
    
}
