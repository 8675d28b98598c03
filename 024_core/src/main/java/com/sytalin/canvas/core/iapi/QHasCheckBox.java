/*
 * Toggle state with a text label and mutable text format; the label property key lets listeners
 * spot label changes.
 */
package com.sytalin.canvas.core.iapi;

import com.dornelix.general.core.api.property.IHasTextFormat;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;

public interface QHasCheckBox extends QHasToggleState, IHasTextFormat.Mutable {
    
    /**
     * May throw MultipleValueException, so callers that reach this through QHasCheckBox must
     * handle it.
     */
    public String getLabel() throws MultipleValueException;
    
    public void setLabel(String label);
    
    public static final XProperty<QHasCheckBox, String> label = XProperty.cFactory.create(QHasCheckBox.class, "label", String.class);
}
